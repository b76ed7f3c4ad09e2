/*
 * Grid adapter that binds gift entries to reusable item views and handles taps on them. getView
 * reuses the GridItemHolder stored as the view's tag and fills in the title, the icon and a
 * new/hot badge. The holder's click handler hides the badge, raises the click count and saves it
 * to the gift table on the IO executor. It then opens the gift's URL. The owning fragment assigns
 * the list directly to gifts and then calls notifyDataSetChanged.
 */
package app.gift;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.appwall.GiftEntity;

import d.f.b.thread.AppConfig;
import ads.AppLog;
import app.privacy.AndroidUtils;
import app.wall.db.GiftDatabase;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class GiftGridAdapter extends BaseAdapter {
    public Activity activity;
    /**
     * Null until a list is assigned; getCount then reports 0, but getItem and getView expect the
     * list to be set.
     */
    public List<GiftEntity> gifts;

    public GiftGridAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        if (this.gifts == null) {
            return 0;
        }
        return this.gifts.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder;
        if (convertView == null) {
            View itemView = this.activity.getLayoutInflater().inflate(R.layout.gift_list_view_item, null);
            holder = new GridItemHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }
        GiftEntity gift = this.gifts.get(position);
        holder.gift = gift;
        holder.titleView.setText(gift.title);
        // Badge image: index 0 to 2 gets the new image, and any higher index gets the hot image.
        holder.newBadge.setImageResource(gift.index <= 2 ? R.drawable.appwall_new_2 : R.drawable.appwall_hot_2);
        ImageView imageView = holder.newBadge;
        boolean visible = false;
        // The badge shows only for unclicked, uninstalled gifts whose index is 0–2 or 6–8. For
        // example, an unclicked index 7 shows the hot badge, while index 4, or any clicked gift,
        // hides it.
        if (gift.clicked == 0 && !gift.installed && ((gift.index >= 0 && gift.index <= 2) || (gift.index >= 6 && gift.index <= 8))) {
            visible = true;
        }
        // 0 and 8 are View.VISIBLE and View.GONE. Visibility is set on every bind, so a recycled
        // view never keeps a previous gift's badge.
        imageView.setVisibility(visible ? 0 : 8);
        AppLog.displayGiftIcon(holder.iconView, gift.icon);
        return holder.itemView;
    }

    public class GridItemHolder implements View.OnClickListener {
        public GiftEntity gift;
        public View itemView;
        public ImageView iconView;
        public ImageView newBadge;
        public TextView titleView;

        public GridItemHolder(View itemView) {
            this.itemView = itemView;
            this.iconView = itemView.findViewById(R.id.iv_gift_icon);
            this.titleView = itemView.findViewById(R.id.tv_gift_title);
            this.newBadge = itemView.findViewById(R.id.new_image);
            itemView.setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // clicked is raised in memory before the database write. A rebind that happens
            // before the write still hides the badge.
            this.newBadge.setVisibility(View.GONE);
            this.gift.clicked++;
            Activity activity = GiftGridAdapter.this.activity;
            AppConfig.getIoExecutor().execute(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    GiftDatabase database = GiftDatabase.getInstance();
                    GiftEntity gift = GridItemHolder.this.gift;
                    try {
                        SQLiteDatabase db = database.dbHelper.acquire();
                        ContentValues values = new ContentValues();
                        values.put("clicked", Integer.valueOf(gift.clicked));
                        // Only the clicked column is written, and the row is matched by package
                        // name; a package with no row updates nothing.
                        db.update("gift", values, "package = ?", new String[]{gift.packageName});
                    } catch (Exception e) {
                        AppLog.logError("GameDBManager", e);
                    } finally {
                        // Release runs in finally, so the helper is released whether or not the
                        // update throws.
                        database.dbHelper.release();
                    }
                }
            });
            String url = this.gift.url;
            // A failed open only shows a short toast; the raised click count and its database
            // write still stand.
            if (!AndroidUtils.openUrlPreferStore(GiftGridAdapter.this.activity, url)) {
                Toast.makeText(GiftGridAdapter.this.activity, R.string.gift_open_failed, 0).show();
            }
        }
    }
}
