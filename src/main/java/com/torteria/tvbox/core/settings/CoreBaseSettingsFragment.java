package com.torteria.tvbox.core.settings;

import app.dispatch.DelayedActionTask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.List;

import mv.medianet.app.androidtv.R;

/**
 * Shared base for the settings menus: owns the list view, its adapter and the divider, and wires
 * and unwires them as the fragment goes through onCreate, onResume, onPause and onDestroy.
 */
public abstract class CoreBaseSettingsFragment extends Fragment implements MenuItemAdapter.OnMenuClickListener {

	public RecyclerView gridView = null;
	public MenuItemAdapter adapter = null;
	public RecyclerItemDivider divider = null;
	public final DelayedActionTask menuCallback = new DelayedActionTask(this, 2);

	public int layoutRes = R.layout.fragment_settings;

	public abstract List<MenuItemDataModel> getMenuItems();

	@Override
	public void onItemClick(MenuItemDataModel data){}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// The adapter is created once per fragment, before any view exists, so it outlives view
		// recreation until onDestroy clears it.
		adapter = new MenuItemAdapter(CoreUtils.isTvMode());
		adapter.setHasStableIds(true);
		// Dividers are only used outside TV mode; divider stays null on TV, which the null checks
		// below rely on.
		if(!CoreUtils.isTvMode()) divider = new RecyclerItemDivider(1, 0, ResourcesCompat.getDrawable(getResources(),
			R.drawable.settings_grid_item_divider, null));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View v = inflater.inflate(layoutRes, container, false);
		gridView = v.findViewById(R.id.settingsGrid);
		return v;
	}

	@Override
	public final void onDestroy(){
		super.onDestroy();
		adapter = null;
		divider = null;
	}

	@Override
	public void onPause(){
		super.onPause();

		if(gridView != null){
			// Unwires the list on onPause so the adapter holds no listener back to this fragment and
			// will not be redrawn; onResume wires it back.
			if(divider != null) gridView.removeItemDecoration(divider);
			gridView.setAdapter(null);
			// Uses adapter without a null check, so onPause must not run after onDestroy has cleared it.
			adapter.submitList(null);
			adapter.onMenuClickListener = null;
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		if(gridView != null){
			// Adds the divider on every onResume and removes it on every onPause, which keeps exactly one
			// divider attached.
			if(divider != null) gridView.addItemDecoration(divider);
			gridView.setAdapter(adapter);
			adapter.onMenuClickListener = this;
			adapter.submitList(getMenuItems(), menuCallback);
		}
	}
}
