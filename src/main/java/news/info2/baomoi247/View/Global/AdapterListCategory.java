/*
 * Feeds a list of categories into a RecyclerView and keeps one row highlighted. The selected index
 * lives in selectedPos. selectedHolder remembers the holder last painted with the accent colour,
 * so a tap can clear that row directly without a full rebind. Binding paints whichever row matches
 * selectedPos. A tap repaints the old and new rows itself, updates selectedPos and then reports
 * the position to the EventListener. Replacing the data moves the highlight back to the first row.
 */
package news.info2.baomoi247.View.Global;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import news.info2.baomoi247.BaoMoiActivity;
import news.info2.baomoi247.BaoMoiApplication;
import news.info2.baomoi247.DTO.CategoryDTO;
import news.info2.baomoi247.Helper.ImageLoaderHelper;
import news.info2.baomoi247.R;

public class AdapterListCategory extends RecyclerView.Adapter<AdapterListCategory.PostHolder> {
    private BaoMoiActivity activity;
    private List<CategoryDTO> arrData;

    private EventListener eventListener;
    /**
     * Index of the highlighted row. It is public because the listener's owner reads it after a
     * tap, and it resets to 0 whenever the list is replaced.
     */
    public int selectedPos = 0;
    /**
     * Holder most recently painted as selected, kept so the next selection can clear its
     * background. It stays null until a row at selectedPos has been bound or tapped.
     */
    private AdapterListCategory.PostHolder selectedHolder;

    public List<CategoryDTO> getArrData() {
        return arrData;
    }

    public void setArrData(List<CategoryDTO> arrData) {
        // Clears the old highlight before the first row becomes the selected one. Callers still
        // need notifyDataSetChanged to repaint the rows.
        if (selectedHolder != null) {
            // fully transparent white
            selectedHolder.rl_root.setBackgroundColor(0x00FFFFFF);
        }
        selectedPos = 0;

        this.arrData = arrData;
    }

    public AdapterListCategory(BaoMoiActivity activity, List<CategoryDTO> arrayList) {
        this.activity = activity;
        setArrData(arrayList);
    }
    /**
     * Appends to the current list in place, or adopts the given list when none is set. selectedPos
     * is left as it is, and no change is notified.
     */
    public void addArrData(List<CategoryDTO> arrData) {
        if (this.arrData == null) this.arrData = arrData;
        else this.arrData.addAll(arrData);
    }
    /**
     * Highlights a row by index through a full rebind and returns that category's id. pos must be
     * inside the list, or get throws.
     */
    public String selectCategory (final int pos) {
        selectedPos = pos;
        notifyDataSetChanged();

        return arrData.get(pos).get_id();
    }

    @Override
    public int getItemCount() {
        if (getArrData() == null) return 0;
        return getArrData().size();
    }

    @Override
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.global_item_list_category, parent, false);

        return new PostHolder(row);
    }

    @Override
    public void onBindViewHolder(PostHolder holder, int position) {
        // The position reaches the click listener through this tag, because the listener is
        // attached once per holder and cannot capture the position.
        holder.rl_root.setTag(position);

        // Only the first row hides its divider.
        if (position == 0) {
            holder.v_line.setVisibility(View.GONE);
        } else {
            holder.v_line.setVisibility(View.VISIBLE);
        }

        CategoryDTO post = arrData.get(position);

        holder.tv_title.setText(post.getTitle());

        ImageLoader.getInstance().displayImage(post.getIcon(), holder.iv_photo, ImageLoaderHelper.option_square_fit_size_with_fade_effect);

        // Both branches set the background, so a recycled holder is always repainted and cannot
        // keep a highlight from an earlier position.
        if (position == selectedPos) {
            holder.rl_root.setBackgroundColor(BaoMoiApplication.getContext().getResources().getColor(R.color.colorAccentAlpha));

            selectedHolder = holder;

        } else {
            holder.rl_root.setBackgroundColor(0x00FFFFFF);
        }
    }

    // View holder
    public class PostHolder extends RecyclerView.ViewHolder {
        private View v_line;
        private RelativeLayout rl_root;
        private ImageView iv_photo;
        private TextView tv_title;

        public PostHolder(View view) {
            super(view);

            v_line      = view.findViewById(R.id.v_line);
            rl_root     = (RelativeLayout)view.findViewById(R.id.rl_root);
            iv_photo    = (ImageView)view.findViewById(R.id.iv_photo);
            tv_title    = (TextView)view.findViewById(R.id.tv_title);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until a listener is set, a tap does nothing, not even the highlight change.
                    if (eventListener == null) return;

                    int pos = (int) v.getTag();
                    selectedPos = pos;

                    // Only the old and new rows are repainted here, instead of rebinding the whole
                    // list.
                    if (selectedHolder != null) selectedHolder.rl_root.setBackgroundColor(0x00FFFFFF);

                    selectedHolder = PostHolder.this;
                    selectedHolder.rl_root.setBackgroundColor(BaoMoiApplication.getContext().getResources().getColor(R.color.colorAccentAlpha));

                    eventListener.onItemClick(pos);

                }
            });
        }

    }

    public interface EventListener {
        public void onItemClick(int pos);
    }

    public void setEventListener(AdapterListCategory.EventListener eventListener) {
        this.eventListener = eventListener;
    }
}
