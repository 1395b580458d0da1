/*
 * Backs a list that mixes conference rows and section headers from one List<Object>. Each row
 * inflates a single layout that holds both a content block and a section block, and hides one of
 * them depending on the element's type. ConferenceObject rows show a name, a date and a banner
 * loaded asynchronously through Universal Image Loader, with a sized placeholder and spinner shown
 * until the load ends. Every other element is cast to SectionObject and shown as a header that
 * cannot be clicked. setConferences swaps the list and redraws it.
 */
package us.elrotro.conferenceapp2.mother;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import us.elrotro.conferenceappdemo.R;

public class MotherListAdapter extends BaseAdapter {

    /**
     * Caches the view lookups once per inflated row and is stored as the row's tag, so recycled
     * rows skip findViewById; it holds the views for both the conference and the section variants.
     */
    private static class ViewHolder {

        View contentLayout;
        View emptyLayout;
        TextView name;
        TextView date;
        ImageView logo;
        ProgressBar progress;
        View rowLayout;

        View sectionLayout;
        TextView sectionTv;
    }

    private LayoutInflater mInflater;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private Context context;

    /**
     * Elements are expected to be ConferenceObject or SectionObject; any other type fails the
     * SectionObject cast in getView. The list is held by reference, not copied.
     */
    private List<Object> conferences;

    public MotherListAdapter(Context context, List<Object> conferences) {
        mInflater = LayoutInflater.from(context);
        this.context = context;

        imageLoader = ImageLoader.getInstance();

        this.conferences = conferences;

        // Banners are cached in memory and on disk, fade in over 250 ms, are decoded as RGB_565,
        // and stay transparent while loading, on failure or for an empty URI.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(250, true, false, false))
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .showImageOnLoading(android.R.color.transparent)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return conferences.size();
    }

    @Override
    public Object getItem(int position) {
        return conferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // holder built; otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mother_activity_list_item, null);
            holder = new ViewHolder();

            holder.contentLayout = convertView.findViewById(R.id.content_layout);
            holder.sectionTv = (TextView) convertView.findViewById(R.id.section_name);
            holder.emptyLayout = convertView.findViewById(R.id.empty_layout);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.date = (TextView)convertView.findViewById(R.id.date);
            holder.progress = (ProgressBar)convertView.findViewById(R.id.progress);
            holder.logo = (ImageView)convertView.findViewById(R.id.logo);
            holder.rowLayout = convertView.findViewById(R.id.row_layout);
            holder.sectionLayout = convertView.findViewById(R.id.section_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Point size = new Point();
        // The context passed to the constructor must be an Activity, or this cast throws
        // ClassCastException.
        WindowManager wm = ((Activity)context).getWindowManager();
        wm.getDefaultDisplay().getSize(size);
        int displayWidth = size.x;

        if (conferences.get(position) instanceof ConferenceObject) {
            final ConferenceObject conference = (ConferenceObject) conferences.get(position);

            // Every visibility is set again because a recycled row may last have shown a header or
            // a loaded banner.
            holder.contentLayout.setVisibility(View.VISIBLE);

            holder.emptyLayout.setVisibility(View.VISIBLE);
            holder.logo.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);

            holder.sectionLayout.setVisibility(View.GONE);

            // placeholder height follows the banner aspect ratio
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.emptyLayout.getLayoutParams();
            // The height is the display width minus both side margins, divided by 2.7922437f and
            // truncated to int.
            lp.height = (int) ((displayWidth - (int)(context.getResources().getDimension(R.dimen.main_side_margin)*2))/2.7922437f);
            holder.emptyLayout.setLayoutParams(lp);

            holder.name.setText(conference.getName());
            holder.date.setText(conference.getDate());

            // With an empty URL the loader is skipped and only the spinner is hidden, so the blank
            // placeholder stays in place.
            if (!(conference.getBannerUrl()).equals("")){
                // A final copy of the holder is made so the anonymous listener can capture it.
                final ViewHolder itemHolder = holder;
                imageLoader.displayImage(conference.getBannerUrl(), holder.logo, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // On success the placeholder is swapped for the banner, which is stretched
                        // with FIT_XY to fill its bounds.
                        itemHolder.emptyLayout.setVisibility(View.GONE);
                        itemHolder.logo.setVisibility(View.VISIBLE);
                        itemHolder.logo.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure only the spinner is hidden; the placeholder stays visible and
                        // the logo stays GONE.
                        itemHolder.progress.setVisibility(View.GONE);
                    }
                });
            } else holder.progress.setVisibility(View.GONE);

            // Only the last row gets bottom padding equal to the side margin; other rows are reset
            // to 0 because a recycled view may still carry that padding.
            if (position == conferences.size() - 1) {
                holder.rowLayout.setPadding(holder.rowLayout.getPaddingLeft(), holder.rowLayout.getPaddingTop(),
                        holder.rowLayout.getPaddingRight(), (int)context.getResources().getDimension(R.dimen.main_side_margin));
            } else {
                holder.rowLayout.setPadding(holder.rowLayout.getPaddingLeft(), holder.rowLayout.getPaddingTop(),
                        holder.rowLayout.getPaddingRight(), 0);
            }
        } else {
            // Any element that is not a ConferenceObject is treated as a section header here.
            final SectionObject section = (SectionObject) conferences.get(position);

            holder.contentLayout.setVisibility(View.GONE);

            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.sectionTv.setText(section.getName());
        }

        return convertView;
    }

    public void setConferences(List<Object> conferences){
        this.conferences = conferences;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for conference rows and 1 for every other element.
        return (getItem(position) instanceof  ConferenceObject) ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False tells the ListView that some rows are disabled, so it asks isEnabled for each
        // position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers are disabled so they cannot be clicked or selected.
        return !(conferences.get(position) instanceof SectionObject);
    }
}
