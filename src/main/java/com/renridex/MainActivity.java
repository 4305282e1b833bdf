/*
 * Hosts the main screen: a drawer layout with a navigation list and a filter list, each toggled
 * from a button in a custom action bar, with content fragments swapped into frame_container.
 * Navigation entries append fragments to the list kept by Main.getLsFragments. Filter entries
 * reset that list to one fragment, and onBackPressed pops it. Each resume polls the web service
 * for an update notice. Logout posts the session tokens and, on success, clears local data and
 * returns to LoginActivity.
 */
package com.renridex;

import Adapter.FiltersDrawerListAdapter;
import Adapter.NavDrawerListAdapter;

import Model.CustomText;
import Model.FilterDrawerItem;
import Model.NavDrawerItem;
import Model.Sucursal;
import Model.User;

import Persistencia.RenridexDbHelper;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	/**
	 * Name of the shared preferences file; User is built from it, and cerrarSesion reads user_id
	 * from it.
	 */
	public static final String PREFS_NAME = "Login";
	/**
	 * Holds the same key that displayView writes as a literal when logging out.
	 */
	private static final String PREF_LOGIN = "isLoged";
	private Context context = this;
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ListView mFilterDrawerList;
	
	
	private FiltersDrawerListAdapter filters_adapter;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;
	
	private String[] filterMenuTitles;
	private TypedArray filterMenuIcons;

	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	private ArrayList<FilterDrawerItem> filterDrawerItems;
	
	private CustomText actionBarTittle;
	private ImageView filters;
	
	private ImageView menu;
	private RenridexDbHelper db;
	/**
	 * Preferences from PREFS_NAME, opened in onCreate; both User and the logout flag use them.
	 */
	private SharedPreferences ShPreferences;
	
	private User usuario;
	
	private String last;

	@Override
	protected void onResume() {
		super.onResume();

		// This request runs on every resume, not only the first, so the notice can appear again
		// each time the screen returns to the foreground.
		RequestParams params = new RequestParams();
		params.put("tp", "2000");
		params.put("apikey", Global.get_api_key());

		AsyncHttpClient initMig = new AsyncHttpClient();

		initMig.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(String response) {
				try {
					// The response must be a JSON object with string fields fijo and android; a
					// missing field throws JSONException, which is caught below, and then no
					// dialog is shown.
					JSONObject respuesta = new JSONObject(response);
					String fijo = respuesta.getString("fijo");
					final String android_url = respuesta.getString("android");

					AlertDialog.Builder dialogUpdate = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					dialogUpdate.setTitle("ATENCIÓN");
					dialogUpdate.setMessage("Renridex ahora es ComeYa,\nte invitamos a descargar\nnuestra nueva APP");

					dialogUpdate.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The android value is used as a package id. The market URI opens a
							// store app, and if no activity handles it, the same id is put into a
							// web store page URL.
							String the_app = android_url;
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + the_app)));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + the_app)));
							}

						}
					});

					// The dialog cannot be cancelled by default. For any fijo other than exactly
					// "no" (for example "si"), the update button is the only way out. The value
					// "no" makes it dismissable and adds a later button.
					dialogUpdate.setCancelable(false);
					if (fijo.equals("no")) {
						dialogUpdate.setCancelable(true);
						dialogUpdate.setNegativeButton("Más tarde...", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					}

					// A screen that finished meanwhile (city change, logout) shows no notice.
					if (!isFinishing()) dialogUpdate.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		db = new RenridexDbHelper(this);
		
		ShPreferences = getSharedPreferences(PREFS_NAME, 0);
		usuario = new User(ShPreferences);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		// Only the custom view is shown in place of the default title; setCustomView must run
		// before the findViewById calls on getCustomView below.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar);

		actionBarTittle = (CustomText) getActionBar().getCustomView().findViewById(R.id.actionbartittle);

		menu = (ImageView) getActionBar().getCustomView().findViewById(R.id.menuBtn);
		// The listener reads mDrawerLayout only when clicked; the field is assigned further down
		// in this method, before any click can arrive.
		menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
				if (!drawerOpen) {
					mDrawerLayout.openDrawer(mDrawerList);
				} else {
					mDrawerLayout.closeDrawer(mDrawerList);
				}
			}
		});

		filters = (ImageView) getActionBar().getCustomView().findViewById(R.id.filtersBtn);
		filters.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				boolean filterDrawerOpen = mDrawerLayout.isDrawerOpen(mFilterDrawerList);
				if (!filterDrawerOpen) {
					mDrawerLayout.openDrawer(mFilterDrawerList);
				} else {
					mDrawerLayout.closeDrawer(mFilterDrawerList);
				}
			}
		});

		mTitle = mDrawerTitle = getTitle();

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

		filterMenuTitles = getResources().getStringArray(R.array.filter_drawer_items);
		filterMenuIcons = getResources().obtainTypedArray(R.array.filter_drawer_icons);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mFilterDrawerList = (ListView) findViewById(R.id.list_sliderfilters);

		navDrawerItems = new ArrayList<NavDrawerItem>();
		

		// Every entry uses icon 0 of nav_drawer_icons, and only entries 0 and 7 pass true as the
		// third argument. Positions in this list are the values displayView switches on.
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1), true));

		navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(0, -1), false));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(0, -1), false));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(0, -1), false));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(0, -1), false));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(0, -1), false));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons.getResourceId(0, -1), false));
		

		navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(0, -1), true));

		// Recycled once the ids are read; navMenuIcons must not be read after this.
		navMenuIcons.recycle();

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);

		filterDrawerItems = new ArrayList<FilterDrawerItem>();
		// Filter entry k takes icons 2k+1 and 2k of filter_drawer_icons; for example, entry 2 uses
		// icons 5 and 4. Only entry 0 starts with true as its last argument.
		filterDrawerItems.add(new FilterDrawerItem(filterMenuIcons.getResourceId(1, -1),filterMenuIcons.getResourceId(0, -1), filterMenuTitles[0], false, true));
		filterDrawerItems.add(new FilterDrawerItem(filterMenuIcons.getResourceId(3, -1),filterMenuIcons.getResourceId(2, -1), filterMenuTitles[1], false, false));
		filterDrawerItems.add(new FilterDrawerItem(filterMenuIcons.getResourceId(5, -1),filterMenuIcons.getResourceId(4, -1), filterMenuTitles[2], false, false));
		filterDrawerItems.add(new FilterDrawerItem(filterMenuIcons.getResourceId(7, -1),filterMenuIcons.getResourceId(6, -1), filterMenuTitles[3], false, false));
		filterDrawerItems.add(new FilterDrawerItem(filterMenuIcons.getResourceId(9, -1),filterMenuIcons.getResourceId(8, -1), filterMenuTitles[4], false, false));
		filterDrawerItems.add(new FilterDrawerItem(filterMenuIcons.getResourceId(11, -1),filterMenuIcons.getResourceId(10, -1), filterMenuTitles[5], false, false));

		filterMenuIcons.recycle();

		mFilterDrawerList.setOnItemClickListener(new SlideFilterClickListener());

		filters_adapter = new FiltersDrawerListAdapter(getApplicationContext(), filterDrawerItems);
		mFilterDrawerList.setAdapter(filters_adapter);

		// Runs only on a fresh start; when the screen is recreated from saved state, the fragment
		// manager restores the fragment that was shown.
		if (savedInstanceState == null) {
			
			// A pending promo branch opens that restaurant directly, taking slug and logo from
			// this intent's extras. It is cleared afterwards, so a later creation falls back to
			// the full list.
			if (Main.getsSucursalPromo()!=null) {
				Intent intData = getIntent();
				volverARest(intData.getStringExtra("slug_rest"), Main.getsSucursalPromo(), intData.getStringExtra("logo_rest"));
				Main.setsSucursalPromo(null);
				
			}else{
				displayFilterView(0);
			}
			
		}
		
		// Runs after the first fragment is chosen, so a missing session then replaces the screen
		// with the logout flow.
		SubscribeToParse();
	}

	/**
	 * Subscribes to push channel user_<id> only when the session and both tokens are non-empty.
	 * Otherwise it calls displayView(6), which logs out and, if the server call succeeds, moves to
	 * LoginActivity.
	 */
	private void SubscribeToParse(){
		//regist to channel user
		if (!usuario.getToken_b().equals("") && !usuario.getToken_a().equals("") && !usuario.getSession().equals("")) {
			ParsePush.subscribeInBackground("user_"+usuario.getId().toString(), new SaveCallback() {
	
				@Override
				public void done(ParseException PEx) {
					// Success is only logged; a failed subscription leaves no trace.
					if (PEx == null) {
						Log.i("Renridex", "Usuario subscrito a canal: user_"+usuario.getId().toString());
					}
				}
			});
		}else{
			displayView(6);
		}
	}
	
	public CustomText getActionBarTittle() {
		return actionBarTittle;
	}

	public void setActionBarTittle(CustomText actionBarTittle) {
		this.actionBarTittle = actionBarTittle;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		// The settings item is hidden every time the menu is prepared.
		menu.findItem(R.id.action_settings).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	/**
	 * The row position goes straight to displayView, so row order must match its cases.
	 */
	private class SlideMenuClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			displayView(position);
		}
	}

	private class SlideFilterClickListener implements ListView.OnItemClickListener {
		public void onItemClick(AdapterView<?> adapterView, View cView, int pos, long id) {
			// The adapter gets the chosen row before the content is replaced; the filter drawer
			// then closes.
			filters_adapter.setData(pos);
			displayFilterView(pos);
			mDrawerLayout.closeDrawer(mFilterDrawerList);
		}
	}

	/**
	 * Maps a navigation position to an action. Positions 2, 3, 4, 7, 8 and 9 build a fragment that
	 * is appended to the shared list and shown, with the row checked and its title set. Positions
	 * 0 and 1 reset to the full list, 5 opens ChooseCity, and 6 logs out.
	 */
	public void displayView(int position) {
		Fragment fragment = null;

		switch (position) {
		case 0:
		case 1:
			fragment = null;
			displayFilterView(0);
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			if (position == 1) {
				// Only position 1 changes the title here; position 0 keeps the current text.
				actionBarTittle.setText(navMenuTitles[position]);
			}
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case 2:
			fragment = new MiCuentaFragment();
			// Global.setCFragment records a name string for the fragment about to be shown.
			Global.setCFragment("MiCuentaFragment()");
			break;
		case 3:
			fragment = new MisPedidosFragment();
			Global.setCFragment("MisPedidosFragment()");
			break;
		case 4:
			// This text is overwritten below by navMenuTitles[4] once the fragment is shown.
			getActionBarTittle().setText("Contacto");
			fragment = new RenridexContactoFragment();
			Global.setCFragment("RenridexContactoFragment()");
			break;

		case 5:
			fragment = null;
			Intent intChooseCity = new Intent(this, ChooseCity.class);
			startActivity(intChooseCity);
			// finish() removes this screen, so back from ChooseCity does not return to it.
			finish();
			break;

		case 6:
			// The login flag is cleared before the server call, so it stays false even if
			// cerrarSesion's request fails.
			ShPreferences.edit().putBoolean("isLoged", false).commit();
			cerrarSesion();
			break;
		case 7: // ACERCA DE
			fragment = new AboutFragment();
			Global.setCFragment("AboutFragment()");
			break;
		case 8: // INFO
			fragment = new InfoFragment();
			Global.setCFragment("InfoFragment()");
			break;
		case 9:
			fragment = new SubRestauranteFragment();
			Global.setCFragment("SubRestauranteFragment()");
			break;
		default:
			break;
		}

		if (fragment != null) {
			// Unlike displayFilterView, this appends, which keeps earlier fragments for
			// onBackPressed to return to.
			List<Fragment>LsFragment = Main.getLsFragments();
			LsFragment.add(fragment);
			Main.setLsFragments(LsFragment);
			
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			actionBarTittle.setText(navMenuTitles[position]);

			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	/**
	 * Always highlights drawer item 7 (About) and uses its title, whatever the value of info.
	 */
	public void displayInfo(int info, String data) {
		InfoFragment fragment = new InfoFragment();
		fragment.setData(data);
		fragment.setInfo(info);

		if (fragment != null) {
			List<Fragment>LsFragment = Main.getLsFragments();
			LsFragment.add(fragment);
			Main.setLsFragments(LsFragment);
			
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();

			mDrawerList.setItemChecked(7, true);
			mDrawerList.setSelection(7);
			// setTitle is overridden below, so this writes into the custom action bar text.
			setTitle(navMenuTitles[7]);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	/**
	 * Each case builds a new one-element fragment list, which drops earlier history. Back from
	 * these views therefore reaches the empty-list branch of onBackPressed. Cases 3, 4 and 5
	 * differ only in subtitle and filter type (1, 2 and 4), and an unknown pos changes nothing.
	 */
	public void displayFilterView(int pos){
		switch (pos) {
		case 0:
			ResultadosBusquedaFragment ResBusquedaFragment = new ResultadosBusquedaFragment();
			ResBusquedaFragment.setTodos(true);
			ResBusquedaFragment.setBusqueda("Ver todos");
			Global.setCFragment("ResultadosBusquedaFragment()");
			
			List<Fragment> LsAllFragment = new ArrayList<Fragment>();
			LsAllFragment.add(ResBusquedaFragment);
			Main.setLsFragments(LsAllFragment);
			
			FragmentManager fragmentManagerAll = getFragmentManager();
			fragmentManagerAll.beginTransaction().replace(R.id.frame_container, ResBusquedaFragment).commit();
			break;
		case 1:
			BuscarFragment ResCategoriaFragment = new BuscarFragment();
			Global.setCFragment("BuscarFragment()");
			
			List<Fragment> LsCatFragment = new ArrayList<Fragment>();
			LsCatFragment.add(ResCategoriaFragment);
			Main.setLsFragments(LsCatFragment);
			
			FragmentManager fragmentManagerCat = getFragmentManager();
			fragmentManagerCat.beginTransaction().replace(R.id.frame_container, ResCategoriaFragment).commit();
			break;
		case 2:
			// This case leaves the name recorded by Global.setCFragment as it was.
			Fragment fragmentNear = new CustomMap();
			
			List<Fragment> LsNearFragment = new ArrayList<Fragment>();
			LsNearFragment.add(fragmentNear);
			Main.setLsFragments(LsNearFragment);
			FragmentManager fragmentManagerNear = getFragmentManager();
			fragmentManagerNear.beginTransaction().replace(R.id.frame_container, fragmentNear).commit();
			break;
		case 3:
			ResultadosBusquedaFragment ResBusFragmentEfectivo = new ResultadosBusquedaFragment();
			ResBusFragmentEfectivo.setBusqueda("");
			ResBusFragmentEfectivo.setSubTitleText("Pago en Efectivo");
			ResBusFragmentEfectivo.setSubcategory(false);
			ResBusFragmentEfectivo.setTodos(false);
			ResBusFragmentEfectivo.setFilterType(1);
			
			List<Fragment> LsFragmentEfectivo = new ArrayList<Fragment>();
			LsFragmentEfectivo.add(ResBusFragmentEfectivo);
			Main.setLsFragments(LsFragmentEfectivo);
			FragmentManager fragmentManagerEfectivo = getFragmentManager();
			fragmentManagerEfectivo.beginTransaction().replace(R.id.frame_container, ResBusFragmentEfectivo).commit();
			break;
		case 4:
			ResultadosBusquedaFragment ResBusFragmentTarjeta = new ResultadosBusquedaFragment();
			ResBusFragmentTarjeta.setBusqueda("");
			ResBusFragmentTarjeta.setSubTitleText("Pago con Tarjeta");
			ResBusFragmentTarjeta.setSubcategory(false);
			ResBusFragmentTarjeta.setTodos(false);
			ResBusFragmentTarjeta.setFilterType(2);
			
			List<Fragment> LsFragmentTarjeta = new ArrayList<Fragment>();
			LsFragmentTarjeta.add(ResBusFragmentTarjeta);
			Main.setLsFragments(LsFragmentTarjeta);
			FragmentManager fragmentManagerTarjeta = getFragmentManager();
			fragmentManagerTarjeta.beginTransaction().replace(R.id.frame_container, ResBusFragmentTarjeta).commit();
			break;
		case 5:
			ResultadosBusquedaFragment ResBusFragmentDescuento = new ResultadosBusquedaFragment();
			ResBusFragmentDescuento.setBusqueda("");
			ResBusFragmentDescuento.setSubTitleText("Con Descuento");
			ResBusFragmentDescuento.setSubcategory(false);
			ResBusFragmentDescuento.setTodos(false);
			ResBusFragmentDescuento.setFilterType(4);
			
			List<Fragment> LsFragmentDescuento = new ArrayList<Fragment>();
			LsFragmentDescuento.add(ResBusFragmentDescuento);
			Main.setLsFragments(LsFragmentDescuento);
			FragmentManager fragmentManagerDescuento = getFragmentManager();
			fragmentManagerDescuento.beginTransaction().replace(R.id.frame_container, ResBusFragmentDescuento).commit();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Keeps mTitle and shows it in the custom action bar text rather than the default title.
		mTitle = title;
		actionBarTittle.setText(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Pops the top of the shared list. With [A, B], B is removed and A is shown again. With
		// [A], the list empties and the action bar title decides: "Buscar" closes the screen, and
		// anything else reopens the full list. An already empty list closes the screen.
		List<Fragment> LsFragments=Main.getLsFragments();
		if (LsFragments.size()>0) {
			LsFragments.remove(LsFragments.size()-1);
			Main.setLsFragments(LsFragments);
			// True only when this removal emptied the list.
			if (LsFragments.size()-1<0) {
				switch (getActionBarTittle().getText().toString()) {
				case "Buscar":
					finish();
					break;
				default:
					displayFilterView(0);
					break;
				}
			} else {
				Fragment ReturnFragment=LsFragments.get((LsFragments.size()-1));
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.frame_container, ReturnFragment).commit();
			}
		}else{
			finish();
		}
	}
	
	/**
	 * Appends a restaurant fragment for the given branch, slug and logo to the shared list, so
	 * back returns to what was shown before it.
	 */
	public void volverARest(String slug,Sucursal sucursal, String logo){
		RestauranteFragment fragment = new RestauranteFragment();
		fragment.setSucursal(sucursal);
		fragment.setLogo(logo);
		fragment.setSlug_rest(slug);
		
		List<Fragment> LsAllFragment = Main.getLsFragments();
		LsAllFragment.add(fragment);
		Main.setLsFragments(LsAllFragment);
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
		}
	}
	
	/**
	 * Sends the session and both tokens with tp 10111. Only onSuccess clears the database session,
	 * unsubscribes the push channel, wipes the user and restarts at LoginActivity. onFailure just
	 * prints, and the screen stays.
	 */
	public void cerrarSesion(){
		final List<Sucursal>LsSucursal= new ArrayList<Sucursal>();
		
		RequestParams params = new RequestParams();
		params.put("tp", "10111");
		params.put("_session", usuario.getSession());
		params.put("_token_a", usuario.getToken_a());
		params.put("_token_b", usuario.getToken_b());
		params.put("apikey", Global.get_api_key());
		params.put("_key", Global.get_key());
		params.put("_phone", "1");

        
        AsyncHttpClient client = new AsyncHttpClient();
        
        client.get(Global.get_webservice(), params , new AsyncHttpResponseHandler() {

					 	@Override
					    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							System.out.println("==================> NO CERRO SESION: ");
						}
					 
						@Override
						public void onSuccess(String response) {
							db.cerrarSesion();
							// The channel id comes from the user_id preference and is read before
							// CleanUser runs below.
							String user_id =getSharedPreferences(PREFS_NAME, 0).getString("user_id", "");
							
							ParsePush.unsubscribeInBackground("user_"+user_id, new SaveCallback() {

								@Override
								public void done(ParseException PEx) {
								}
							});
							
							usuario.CleanUser();
							Intent home = new Intent(context, LoginActivity.class);
							home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(home);
							// finish() removes this screen, so back from the login screen cannot
							// reach it.
							finish();
						}
				});
	}
}
