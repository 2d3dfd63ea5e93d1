/*
 * Shows a list of paper pages as image tiles in a RecyclerView and can filter them by title. Two
 * lists are kept: arrAllData holds everything set or appended, and arrData holds what is shown.
 * Outside a filter both fields point to the same list; the Filter builds a separate matching list
 * and swaps only arrData. Taps on a tile report the adapter position to an OnEventListener, which
 * the caller uses to index getArrData().
 */
package news.info2.baomoi247.View.Paper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import news.info2.baomoi247.BaoMoiActivity;
import news.info2.baomoi247.DTO.PaperDTO;
import news.info2.baomoi247.Helper.DisplayHelper;
import news.info2.baomoi247.Helper.ImageLoaderHelper;
import news.info2.baomoi247.R;

public class AdapterListPaper extends RecyclerView.Adapter<AdapterListPaper.PostHolder> implements Filterable {

    /**
     * The list currently displayed. It is either the same object as arrAllData or a filtered copy
     * of it; null means zero items.
     */
    private List<PaperDTO> arrData;

    /**
     * The unfiltered list that the Filter always searches, whatever is shown at the moment.
     */
    private List<PaperDTO> arrAllData;

    private BaoMoiActivity activity;

    private AdapterListPaper.OnEventListener eventListener;

    public List<PaperDTO> getArrData() {
        return arrData;
    }

    public void setArrData(List<PaperDTO> arrData) {
        // Both fields take the same reference, which ends any active filter.
        this.arrData = arrData;
        arrAllData = arrData;
    }

    private void filterArrData(List<PaperDTO> arrData) {
        this.arrData = arrData;
    }

    public List<PaperDTO> getAll() {
        return arrAllData;
    }

    /**
     * Appends to the shown list and, while a filter shows a copy, to the unfiltered list too.
     */
    public void addArrData(List<PaperDTO> arrData) {
        if (this.arrData == null) {
            setArrData(arrData);
        } else {
            // The check is by reference. When no filter is active the two fields are one list, so
            // adding to both would insert each item twice.
            if (arrAllData != this.arrData) arrAllData.addAll(arrData);
            this.arrData.addAll(arrData);
        }
    }

    public Filter getFilter() {
        return new Filter() {
            // Runs off the UI thread on each filter() call. It reads the unfiltered list, so
            // narrowing the text never searches an already-narrowed result.
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                List<PaperDTO> val = getAll();

                if (constraint == null || constraint.length() == 0) {
                    // Empty text hands back arrAllData itself, so publishResults makes the two
                    // fields the same list again.
                    results.values = val;
                    results.count = val.size();
                } else {
                    List<PaperDTO> FilteredList = new ArrayList<>();
                    for (PaperDTO p : val) {
                        // The match is case-sensitive and by substring. For example, "Tin" matches
                        // the title "Tin Tuc" but not "tin tuc".
                        if (p.getTitle().contains(constraint))
                            FilteredList.add(p);
                    }
                    results.values = FilteredList;
                    results.count = FilteredList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. Only the shown list is replaced; arrAllData stays
                // untouched.
                filterArrData((List<PaperDTO>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    public class PostHolder extends RecyclerView.ViewHolder {

        private ImageView iv_photo;


        public PostHolder(View itemView) {
            super(itemView);

            this.iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);

            // The tile height is a quarter of the screen width, matching the 4-column grid the
            // fragment sets. On a 1080-pixel-wide screen that is 270.
            iv_photo.getLayoutParams().height = DisplayHelper.deviceWidth / 4;

            iv_photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag is the position written in onBindViewHolder, so the tap reports the
                    // position from the last bind of this holder.
                    final int position = (int) v.getTag();
                    if (eventListener != null) {
                        eventListener.onItemClick(position);
                    }
                }
            });
        }
    }

    public AdapterListPaper(BaoMoiActivity activity,  List<PaperDTO> arrData) {

        this.activity = activity;

        setArrData(arrData);

        // This runs in the constructor, before onCreateViewHolder builds any holder that reads
        // DisplayHelper.deviceWidth.
        DisplayHelper.getDeviceInfo(activity);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. This is the state right after construction with null and
        // after a refresh clears the data.
        return getArrData() == null ? 0 : getArrData().size();
    }

    @Override
    public AdapterListPaper.PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view = layoutInflater.inflate(R.layout.paper_item_list_paper, parent, false);

        AdapterListPaper.PostHolder holder = new PostHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(AdapterListPaper.PostHolder holder, int position) {
        holder.iv_photo.setTag(position);

        PaperDTO currentDTO = getArrData().get(position);

        // Local entries use a bundled drawable. All others are fetched by URL through the shared
        // ImageLoader.
        if (currentDTO.isLocal()) {
            holder.iv_photo.setImageResource(currentDTO.getDrawableId());
        } else {
            ImageLoader.getInstance().displayImage(currentDTO.getImageLink(), holder.iv_photo, ImageLoaderHelper.option_square_fit_size);
        }

    }

    public void setOnEventListener(AdapterListPaper.OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface OnEventListener {
        public void onItemClick(int position);
    }

}
