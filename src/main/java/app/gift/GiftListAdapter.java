/*
 * Adapter that shows gift entries as a title, an icon and an optional badge, reusing a
 * ListItemHolder kept in each view's tag. ResourceUrls.getBadges decides which badge appears. A
 * tap hides the badge and hands the gift to AppWallManager.openGift; unlike GiftGridAdapter, this
 * adapter keeps no click count of its own.
 */
package app.gift;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;

import ads.AppLog;
import app.privacy.AndroidUtils;
import appwall.AppWallManager;
import app.lib.wall.resource.ResourceUrls;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class GiftListAdapter extends BaseAdapter {
    public Activity activity;
    /**
     * The owning fragment replaces this list as a whole and then calls notifyDataSetChanged.
     */
    public List<GiftEntity> gifts;

    public GiftListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return AndroidUtils.sizeOf(this.gifts);
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.gifts.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        ListItemHolder listItemHolder;
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.gift_list_view_item, null);
            listItemHolder = new ListItemHolder(view);
            view.setTag(listItemHolder);
        } else {
            listItemHolder = (ListItemHolder) view.getTag();
        }
        GiftEntity giftEntity = this.gifts.get(position);
        // The holder's gift is rebound on each getView, so a tap opens the entry now shown, not
        // the one the view was first created for.
        listItemHolder.gift = giftEntity;
        listItemHolder.titleView.setText(giftEntity.title);
        // The first flag picks the new image and takes precedence, and the second picks the hot
        // image. With neither flag set the badge is hidden, so a recycled view never keeps an old
        // badge.
        boolean[] tips = ResourceUrls.getBadges(giftEntity);
        if (tips[0]) {
            listItemHolder.newBadge.setImageResource(R.drawable.appwall_new_2);
            listItemHolder.newBadge.setVisibility(View.VISIBLE);
        } else if (tips[1]) {
            listItemHolder.newBadge.setImageResource(R.drawable.appwall_hot_2);
            listItemHolder.newBadge.setVisibility(View.VISIBLE);
        } else {
            listItemHolder.newBadge.setVisibility(View.GONE);
        }
        AppLog.displayGiftIcon(listItemHolder.iconView, giftEntity.icon);
        return listItemHolder.itemView;
    }

    public class ListItemHolder implements View.OnClickListener {
        public GiftEntity gift;
        public View itemView;
        public ImageView iconView;
        public ImageView newBadge;
        public TextView titleView;

        public ListItemHolder(View itemView) {
            this.itemView = itemView;
            this.iconView = itemView.findViewById(R.id.iv_gift_icon);
            this.titleView = itemView.findViewById(R.id.tv_gift_title);
            this.newBadge = itemView.findViewById(R.id.new_image);
            itemView.setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // The badge is hidden on the view at once; whether it stays hidden on the next bind
            // depends on what getBadges returns for this gift.
            this.newBadge.setVisibility(View.GONE);
            AppWallManager.getInstance().openGift(this.gift);
        }
    }
}
