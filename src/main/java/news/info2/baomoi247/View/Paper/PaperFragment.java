/*
 * Shows one tab of paper pages in a 4-column grid, with pull-to-refresh and a search box that
 * filters by title. The owning activity pushes data in through setData. The fragment reports
 * refreshes and tile taps back through PaperFragmentEvent. The grid stays empty, with the loading
 * view shown, until setData runs.
 */
package news.info2.baomoi247.View.Paper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import news.info2.baomoi247.BaoMoiActivity;
import news.info2.baomoi247.DTO.PaperDTO;
import news.info2.baomoi247.R;

public class PaperFragment extends Fragment  {

    BaoMoiActivity activity;

    private LinearLayout ll_loading;

    private View rootView;

    private RecyclerView rv_list_paper;
    private AdapterListPaper adapter;

    private SwipeRefreshLayout swr;
    private EditText txt_search;

    List<PaperDTO> listPaper;

    /**
     * The activity and list are kept in plain fields, not in an arguments Bundle. Any state is
     * lost if the system recreates the fragment.
     */
    public static PaperFragment newInstance(BaoMoiActivity activity,List<PaperDTO> listPaper) {
        PaperFragment fm = new PaperFragment();
        fm.activity = activity;
        fm.listPaper = listPaper;
        return fm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.paper_fragment, container, false);

        ll_loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);

        rv_list_paper = (RecyclerView) rootView.findViewById(R.id.rv_list_paper);

        swr = (SwipeRefreshLayout) rootView.findViewById(R.id.swr);

        txt_search=(EditText)rootView.findViewById(R.id.txt_search);

        swr.setColorSchemeResources(R.color.colorAccent);
        rv_list_paper.setLayoutManager(new GridLayoutManager(rv_list_paper.getContext(), 4));
        // The adapter starts with a null list, so the grid shows no items until setData supplies
        // them.
        adapter = new AdapterListPaper(activity, null);
        rv_list_paper.setAdapter(adapter);

        swr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old items are cleared first so they vanish while the reload runs. setData
                // later stops the spinner.
                adapter.setArrData(null);
                adapter.notifyDataSetChanged();
                if (eventListener != null) {
                    eventListener.onRefresh();
                }
            }
        });

        adapter.setOnEventListener(new AdapterListPaper.OnEventListener() {
            @Override
            public void onItemClick(int position) {
                if(eventListener!=null){
                    // The position indexes the shown list, so during a search the tap resolves to
                    // the filtered item the user actually saw.
                    eventListener.goHome(adapter.getArrData().get(position).get_id(),adapter.getArrData().get(position).getTitle());
                }
            }
        });

        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each edit starts a new filter over the full list. Clearing the text restores
                // every item.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    public void setData(List<PaperDTO> listPaper){
        this.ll_loading.setVisibility(View.GONE);
        this.swr.setRefreshing(false);
        this.listPaper=listPaper;
        // setArrData replaces both the shown and the unfiltered list. The new data appears
        // unfiltered until the search text next changes.
        this.adapter.setArrData(listPaper);
        this.adapter.notifyDataSetChanged();
    }

    private void filterData(List<PaperDTO> listPaper) {

        this.adapter.setArrData(listPaper);

        this.adapter.notifyDataSetChanged();

    }

    /**
     * This is set by the activity. Both callers check it for null before use.
     */
    PaperFragmentEvent eventListener;

    public void setPaperFragmentEventListener(PaperFragmentEvent eventListener) {
        this.eventListener = eventListener;
    }

    public interface PaperFragmentEvent {
        public void onRefresh();
        public void goHome(String id,String title);
    }

}
