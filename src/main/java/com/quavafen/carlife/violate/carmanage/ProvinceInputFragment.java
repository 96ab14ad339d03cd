/*
 * Shows province abbreviations in an 8-column grid so the user can pick the province part of a
 * plate. onCreateView builds the grid, registers a handler with ProvinceChooseController and asks
 * it to load provinces; message 32007 fills the list and refreshes the grid. Tapping a cell passes
 * its text to the host activity, which must implement ProvinceInputListener, and removes the
 * fragment. Tapping the space view removes it without a choice. The cell matching the argument
 * given to newInstance is drawn as selected.
 */
package com.quavafen.carlife.violate.carmanage;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavafen.carlife.violate.data.ProvinceInfo;
import com.quavafen.carlife.violate.province.ProvinceChooseController;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

/**
 * 输入车牌省份
 */
public class ProvinceInputFragment extends Fragment {

    private static final String ARG_PROVINCE = "province";

    private ProvinceInputListener listener;
    private RecyclerView recyclerView;
    private ArrayList<ProvinceInfo> provinces;
    private String selectedProvince;

    /**
     * The preselected abbreviation is kept in the arguments bundle, which the framework restores
     * when it recreates the fragment.
     */
    public static ProvinceInputFragment newInstance(String province) {
        ProvinceInputFragment fragment = new ProvinceInputFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROVINCE, province);
        fragment.setArguments(args);
        return fragment;
    }

    public ProvinceInputFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	// This may be null, in which case no cell is marked selected.
        	selectedProvince = getArguments().getString(ARG_PROVINCE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_province_input, container, false);
        // The space view closes the panel without calling the listener.
        view.findViewById(R.id.space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 8));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 6dp left and right and 8dp top and bottom, so neighbouring cells
                // end up 12dp apart horizontally and 16dp vertically.
                int m = DensityUtils.dip2px(6f);
                int m2 = DensityUtils.dip2px(8f);
                outRect.set(m, m2, m, m2);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new RecyclerView.Adapter() {
        	
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createProvinceViewHolder(parent, viewType);
            }
            
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindProvinceViewHolder((ProvinceViewHolder) holder, position);
            }

            @Override
            public int getItemCount() {
                // Until message 32007 arrives, the list is null and the grid is empty.
                return provinces != null ? provinces.size() : 0;
            }
            
            
            // Cells are plain TextViews built in code, and the holder casts its item view back to
            // TextView, so the two must stay in step.
            public ProvinceViewHolder createProvinceViewHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(getActivity());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                tv.setTextColor(getResources().getColor(R.color.normal_text_color));
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.round_rect_selector);
                tv.setPadding(0, DensityUtils.dip2px(6f), 0, DensityUtils.dip2px(6f));
                return new ProvinceViewHolder(tv);
            }
            
            public void bindProvinceViewHolder(ProvinceViewHolder holder, int position) {
                holder.bind(provinces.get(position));
            }
            
        });

        // The Handler is created on the thread running onCreateView, so the list and adapter are
        // touched only there; only code 32007 is acted on.
        ProvinceChooseController.getInstance(getActivity().getApplicationContext()).setHandler(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 32007:
                        // A null payload leaves the grid empty.
                        provinces = msg.obj == null ? null : (ArrayList<ProvinceInfo>) msg.obj;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        break;
                }
            }
        });
        ProvinceChooseController.getInstance(getActivity().getApplicationContext()).loadProvinces();

        return view;
    }
    
    /**
     * The listener is notified before the panel is removed; after detach it is null, and a tap
     * then only closes the panel.
     */
    public void selectProvince(String province){
    	if (listener != null){
    		listener.onProvinceSelected(province);
    	}
    	dismiss();
    }
    
    private void dismiss(){
    	getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(this).commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that does not implement ProvinceInputListener throws a
        // RuntimeException at once.
        if (!(activity instanceof ProvinceInputListener)){
        	throw new RuntimeException(activity.toString() + " must implement OnProvinceInputListener");
        }
        listener = (ProvinceInputListener)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // The shared controller instance is released with the fragment, and each onCreateView
        // registers a new handler.
        ProvinceChooseController.releaseInstance();
    }
    
    public interface ProvinceInputListener{
    	public void onProvinceSelected(String str);
    }
    
    private class ProvinceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    	
    	private TextView textView;
    	private ProvinceInfo province;
    	
		public ProvinceViewHolder(View itemView) {
			super(itemView);
			textView = (TextView)itemView;
			itemView.setOnClickListener(this);
		}
		
		public void bind(ProvinceInfo p){
			province = p;
			textView.setText(province != null ? province.getAbbreviation() : "");
			// Selection compares the preselected string with the displayed text, so a cell is
			// marked only when its abbreviation equals it exactly; a null province shows "" and is
			// not marked against a null selection.
			textView.setSelected(TextUtils.equals(selectedProvince, textView.getText()));
		}

		@Override
		public void onClick(View view) {
			// The displayed abbreviation is passed rather than the ProvinceInfo.
			selectProvince(textView.getText().toString());
		}
    	
    }
}
