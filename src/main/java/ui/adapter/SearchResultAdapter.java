/*
 * Narrows an audio list to the items whose title or artist contains a search keyword, keeping the
 * unfiltered list so the keyword can change without losing items.
 */
package ui.adapter;

import android.text.TextUtils;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItem;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends AudioListAdapter {

    public List<AudioItem> sourceItems;

    @Override
    public void setItems(List<AudioItem> items) {
        // New data is filtered with the current keyword right away.
        this.sourceItems = items;
        filter(this.keyword);
    }

    public void filter(String keyword2) {
        this.keyword = keyword2;
        // A fresh list on each call; a null source leaves it empty.
        this.items = new ArrayList<>();
        if (this.sourceItems != null) {
            if (TextUtils.isEmpty(keyword2)) {
                this.items.addAll(this.sourceItems);
            } else {
                for (AudioItem item : this.sourceItems) {
                    boolean has = false;
                    // Only the item text is lowercased, so keywords must be passed in lowercase:
                    // "beat" matches the title "Big Beats", but "Beat" does not.
                    if ((item.title != null && item.title.toLowerCase().contains(keyword2)) || (item.artist != null && item.artist.toLowerCase().contains(keyword2))) {
                        has = true;
                    }
                    if (has) {
                        this.items.add(item);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public SearchResultAdapter(BaseActivity activity, int source) {
        super(activity, source);
    }
}
