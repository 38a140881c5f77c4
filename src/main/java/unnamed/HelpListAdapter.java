/*
 * Builds every help view from two string arrays that are read once, when the adapter is
 * constructed, from the help screen's resources; a group index picks the title, and the same index
 * picks the text. Each view is a new TextView padded in multiples of 8 dp converted to pixels, and
 * child text is parsed as HTML using the help screen's image getter.
 */
package unnamed;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalterex.miniinfo.HelpControl2;
import com.jalterex.miniinfo.R;

/**
 * The help list: each title from help_titles has one child, the HTML text at the same index of
 * help_texts.
 */
public final class HelpListAdapter extends BaseExpandableListAdapter {
    private HelpControl2 helpControl;
    private String[] titles;
    private String[] texts;

    public HelpListAdapter(final HelpControl2 helpControl) {
        this.helpControl = helpControl;
        titles = helpControl.getResources().getStringArray(R.array.help_titles);
        // texts needs at least as many entries as titles, because the child calls index it with
        // every group position.
        texts = helpControl.getResources().getStringArray(R.array.help_texts);
    }

    @Override
    public final int getGroupCount() {
        return titles.length;
    }

    @Override
    public final int getChildrenCount(final int groupPosition) {
        // There is one child per group, so childPosition is never used to pick text.
        return 1;
    }

    @Override
    public final Object getGroup(final int groupPosition) {
        return titles[groupPosition];
    }

    @Override
    public final Object getChild(final int groupPosition, final int childPosition) {
        return texts[groupPosition];
    }

    @Override
    public final long getGroupId(final int groupPosition) {
        // Ids are the positions themselves; they stay stable because neither array changes after
        // construction.
        return groupPosition;
    }

    @Override
    public final long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return false;
    }

    @Override
    public final View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
        // Left padding leaves room for the expand indicator.
        final TextView view = new TextView(helpControl);
        final int pad = Constants.dpToPx(8, helpControl.getResources());
        // With pad equal to 8 dp, the title gets 40 dp on the left and 8 dp on the other three
        // sides.
        view.setPadding(pad * 5, pad, pad, pad);
        view.setTextSize(18);
        view.setText(titles[groupPosition]);
        return view;
    }

    @Override
    public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {
        final TextView view = new TextView(helpControl);
        final int pad = Constants.dpToPx(8, helpControl.getResources());
        // Child text gets 16 dp on both sides, 8 dp below and none above.
        view.setPadding(pad * 2, 0, pad * 2, pad);
        view.setText(Html.fromHtml(texts[groupPosition], HelpControl2.getImageGetter(helpControl), null));
        return view;
    }
}
