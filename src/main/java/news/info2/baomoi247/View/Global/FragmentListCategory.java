/*
 * Shows the category list in a fragment and reports the user's choices to an OnEventListener.
 * Categories are fetched asynchronously from the category endpoint, optionally filtered by a paper
 * id. The entry from CategoryDTO.getTinNong() is put in front of the result before it is handed to
 * AdapterListCategory. selectedCategory holds the chosen id and crCategory the chosen object. Both
 * change on an adapter tap or through selectCategory, and reLoad resets them. The load callback
 * and selectCategory use the adapter, which is created in onCreateView.
 */
package news.info2.baomoi247.View.Global;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import news.info2.baomoi247.BaoMoiActivity;
import news.info2.baomoi247.BaoMoiApplication;
import news.info2.baomoi247.DTO.CategoryDTO;
import news.info2.baomoi247.DTO.GetDTO;
import news.info2.baomoi247.Helper.ConstantHelper;
import news.info2.baomoi247.Helper.ImageLoaderHelper;
import news.info2.baomoi247.R;
import news.info2.baomoi247.Service.Function;

public class FragmentListCategory extends Fragment {
    public final static String TYPE = "RESULT_TYPE";
    public final static int RESULT_ALL = 0;
    public final static int RESULT_POST = 1;
    public final static int RESULT_TAG = 2;
    public final static int RESULT_FOOD = 3;
    /**
     * Sent as the top parameter whenever a paper id is given, which caps how many categories the
     * server is asked for.
     */
    public final static int PAGESIZE_POST = 100;

    private View rootView;
    private RelativeLayout rl_home;
    private ImageView iv_photo;
    private RecyclerView rv_list_category;

    private BaoMoiActivity activity;
    private AdapterListCategory adapter;

    private List<CategoryDTO> listCategory;
    /**
     * Id of the chosen category. The empty string means nothing has been chosen yet, and the tap
     * handler compares against this value.
     */
    private String selectedCategory = "";
    /**
     * Starts as the getTinNong entry, the same kind of entry that is placed at index 0 of every
     * loaded list.
     */
    private CategoryDTO crCategory  = CategoryDTO.getTinNong();

    private OnEventListener eventListener;

    /**
     * Last paper id passed to startLoadData. onResume reuses it while the list still has to be
     * fetched.
     */
    private String paperId = "";

    /**
     * The activity is kept in a field rather than in the arguments bundle, so it is set only when
     * the fragment is built through this method. The type goes into the arguments under TYPE.
     */
    public static FragmentListCategory createInstance(BaoMoiActivity activity, int type) {
        FragmentListCategory result = new FragmentListCategory();
        result.activity = activity;

        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        result.setArguments(bundle);

        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null list means no load has succeeded yet, whether none was started or it failed. The
        // fetch is therefore repeated on each resume until one succeeds.
        if (getListCategory() == null) {
            startLoadData(paperId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.global_fragment_list_category, null);

        findView();

        return rootView;
    }

    private void findView() {
        rl_home             = (RelativeLayout) rootView.findViewById(R.id.rl_home);
        iv_photo            = (ImageView) rootView.findViewById(R.id.iv_photo);

        rv_list_category    = (RecyclerView) rootView.findViewById(R.id.rv_list_category);
        rv_list_category.setNestedScrollingEnabled(false);
        rv_list_category.setLayoutManager(new LinearLayoutManager(rv_list_category.getContext(), LinearLayoutManager.VERTICAL, false));

        // Starts with no data, so getItemCount returns 0 until a load supplies categories.
        adapter = new AdapterListCategory(activity, null);
        rv_list_category.setAdapter(adapter);

        adapter.setEventListener(new AdapterListCategory.EventListener() {
            @Override
            public void onItemClick(int pos) {
                Context context = BaoMoiApplication.getContext();
                String message = "Select " + adapter.getArrData().get(pos).getTitle();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                // Keeps the previous id so the outer listener is told only when the tap picks a
                // different category. A repeated tap still shows the toast and sets crCategory.
                String crSelected = selectedCategory;
                // The adapter set selectedPos to pos before calling here, so this reads the tapped
                // item's id.
                setSelectedCategory(adapter.getArrData().get(adapter.selectedPos).get_id());
                setCrCategory(adapter.getArrData().get(pos));

                if (!crSelected.equals(selectedCategory)) {
                    if (eventListener != null) {
                        eventListener.onSelectCategory(pos);
                    }
                }
            }
        });

        rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onHomeClick();
                }
            }
        });

        ImageLoader.getInstance().displayImage(ConstantHelper.host + "Content/icon/ic_BaoMoi247.png", iv_photo, ImageLoaderHelper.option_square_fit_size_with_fade_effect);
    }

    /**
     * Clears the chosen category before fetching again. When data arrives, setArrData moves the
     * adapter's highlight back to row 0, which matches the default crCategory.
     */
    public void reLoad(String paperId) {
        selectedCategory = "";
        crCategory = CategoryDTO.getTinNong();
        startLoadData(paperId);
    }

    public String selectCategory(int index) {
        // Returns an empty string when nothing is loaded or the index is past the end, and leaves
        // the current choice unchanged.
        if (listCategory == null || listCategory.size() <= index) return "";

        selectedCategory = adapter.selectCategory(index);

        crCategory = adapter.getArrData().get(index);

        return selectedCategory;

    }

    public void startLoadData(String paperId) {
        this.paperId = paperId;

        String api = ConstantHelper.host + Function.GET_CATEGORY;

        // A null or empty paperId fetches the unfiltered list. For example, paperId "7" gives host
        // + "api/Category?pageId=7&top=100".
        if (paperId != null && paperId.length() > 0) {
            api = api + "?pageId=" + paperId + "&top=" + PAGESIZE_POST;
        }

        Log.d("mapi", api);

        Ion.with(BaoMoiApplication.getContext()).load(api).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A failed request is dropped without notice. listCategory keeps its old value, so
                // a list that is still null is fetched again on the next resume.
                if (e != null) return;

                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                // GetDTO<CategoryDTO> rather than a raw type.
                Type type = new TypeToken<GetDTO<CategoryDTO>>() {
                }.getType();
                GetDTO<CategoryDTO> data = new Gson().fromJson(result, type);

                if (!data.is_Error()) {
                    // Each successful load replaces the list, with the default entry at index 0
                    // ahead of the server's categories.
                    listCategory = new ArrayList<>();
                    listCategory.add(CategoryDTO.getTinNong());
                    listCategory.addAll(data.getSource());

                    adapter.setArrData(listCategory);

                    // setArrData does not notify, so this rebind is needed to show the new rows
                    // and the reset highlight.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public List<CategoryDTO> getListCategory() {
        return listCategory;
    }

    public void setListCategory(List<CategoryDTO> listCategory) {
        this.listCategory = listCategory;
    }

    public String getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(String selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public CategoryDTO getCrCategory() {
        return crCategory;
    }

    public void setCrCategory(CategoryDTO crCategory) {
        this.crCategory = crCategory;
    }

    public void setOnEventListener (OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface OnEventListener {
        public void onSelectCategory(int pos);

        public void onHomeClick();
    }
}
