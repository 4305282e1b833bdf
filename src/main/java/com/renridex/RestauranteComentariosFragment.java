/*
 * A fragment that shows the comments for one branch (Sucursal) and lets the signed-in user post a
 * new one with a like or dislike rating. On creation it builds the current User from the "Login"
 * preferences, wires a loading dialog and the rating and send buttons, and then fetches the list.
 * Both GetRestComments and MakeRestComment send GET requests to Global.get_webservice() with the
 * user's tokens, session and branch id, and they show the shared dialog while the request runs. A
 * successful post triggers a fresh fetch, so the list is always rebuilt from the server and never
 * edited locally.
 */
package com.renridex;

import Adapter.ComentariosRestauranteAdapter;

import Model.RestauranteComentario;
import Model.Sucursal;
import Model.User;

import Persistencia.RenridexDbHelper;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestauranteComentariosFragment extends Fragment
{
	/**
	 * Name of the preferences file that User reads its tokens and session from.
	 */
	public static final String PREFS_NAME = "Login";

	private RenridexDbHelper AppDbHelper;
	private ComentariosRestauranteAdapter CommentsRestAdapter;

	/**
	 * Replaced by a new list on each fetch, then handed to the adapter through setData.
	 */
	private List<RestauranteComentario> LsRestComments;

	private SharedPreferences ShPreferences;

	private ListView lsVRestComments;

	/**
	 * Must be set through setcSucursal before onCreateView runs, since the adapter and both
	 * requests read it there or soon after.
	 */
	private Sucursal cSucursal;

	private User cUser;

	private EditText txtUserComment;

	private ImageButton imgBtnLike, imgBtnDisLike;
	private LinearLayout btnMakeComment;

	/**
	 * Rating chosen for the next comment: 0 means none yet, 1 means like and 2 means dislike, and
	 * it is sent to the server as that digit.
	 */
	private int like;

	private View mView;

	/**
	 * One loading dialog shared by both requests, so a fetch started from a post reuses the same
	 * instance.
	 */
	private Dialog dialog;

	private ImageView rocketImage;

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them, which is
	 * why the branch is passed through a setter.
	 */
	public RestauranteComentariosFragment()
	{}

	public Sucursal getcSucursal()
	{
		return cSucursal;
	}

	public void setcSucursal(Sucursal cSucursal)
	{
		this.cSucursal = cSucursal;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_restaurante_comentarios, container, false);

		AppDbHelper = new RenridexDbHelper(getActivity());

		// Mode 0 is Context.MODE_PRIVATE.
		ShPreferences = getActivity().getSharedPreferences(PREFS_NAME, 0);

		/**************************************************
		 * Crear instancia del Usuario actual
		 *************************************************/

		cUser = new User(ShPreferences);

		// Each new view starts with no rating selected, so sending is refused until one of the two
		// buttons is tapped.
		like = 0;

		/***************************************************
		 * Inicializando Dialog para la espera al servidor
		 **************************************************/

		LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the view goes straight into the dialog through
		// setContentView.
		View padreD = factory.inflate(R.layout.loading, null);
		rocketImage = (ImageView) padreD.findViewById(R.id.loader);

		dialog = new Dialog(getActivity());
		// The no-title feature has to be requested before setContentView, so this order must stay.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(padreD);

		// The frame animation starts on show, once the dialog window exists, so it runs each time
		// the dialog appears.
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
				rocketAnimation.start();
			}
		});

		/***************************************************
		 * Inicializando variables extras
		 **************************************************/

		lsVRestComments = (ListView) mView.findViewById(R.id.lsVRestComments);

		LsRestComments = new ArrayList<RestauranteComentario>();

		// The adapter gets the branch and user along with the list, so cSucursal must already be
		// set here.
		CommentsRestAdapter = new ComentariosRestauranteAdapter(getActivity(), LsRestComments, cSucursal, cUser);

		lsVRestComments.setAdapter(CommentsRestAdapter);

		txtUserComment = (EditText) mView.findViewById(R.id.txtUserComment);
		imgBtnLike = (ImageButton) mView.findViewById(R.id.imgBtnLike);

		// This listener refers to imgBtnDisLike, which is still null at this point but is assigned
		// below, before any tap can happen.
		imgBtnLike.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The border drawable marks the chosen button and the plain one clears the other,
				// so the two buttons act as a single choice.
				like = 1;
				imgBtnLike.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.round_both_white_border));
				imgBtnDisLike.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.round_both_white));
			}
		});

		imgBtnDisLike = (ImageButton) mView.findViewById(R.id.imgBtnDisLike);
		imgBtnDisLike.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				like = 2;
				imgBtnDisLike.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.round_both_white_border));
				imgBtnLike.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.round_both_white));
			}
		});

		btnMakeComment = (LinearLayout) mView.findViewById(R.id.btnMakeComment);
		btnMakeComment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no rating a toast asks for one. With a rating and a text that is not blank
				// after trim, the comment is sent and the form is cleared. For example, like = 2
				// with "  bueno " sends "bueno" with "2", then resets like to 0 and both buttons
				// to plain.
				if (like == 0)
					Toast.makeText(getActivity(), "Debes calificar el comentario", Toast.LENGTH_SHORT).show();
				else
					if (like != -1 && !txtUserComment.getText().toString().trim().equals(""))
					{
						MakeRestComment(txtUserComment.getText().toString().trim(), String.valueOf(like));
						txtUserComment.setText("");
						like = 0;
						imgBtnLike.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.round_both_white));
						imgBtnDisLike.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.round_both_white));
					}
					else
						Toast.makeText(getActivity(), "Debes calificar el comentario o escribir un comentario valido", Toast.LENGTH_SHORT).show();
			}
		});

		// The first fetch runs as soon as the view is built, with the dialog showing until the
		// response or failure arrives.
		GetRestComments();

		return mView;
	}

	/**
	 * Loads all comments for the branch and replaces the adapter's data. Only the JSON "comments"
	 * array is read, and any parse error leaves the adapter with its previous data.
	 */
	private void GetRestComments()
	{
		dialog.show();
		LsRestComments = new ArrayList<RestauranteComentario>();

		RequestParams params = new RequestParams();
		params.put("tp", "22");
		params.put("movil", "1");
		params.put("_token_a", cUser.getToken_a());
		params.put("_token_b", cUser.getToken_b());
		params.put("_session", cUser.getSession());
		params.put("resp", cSucursal.getId());
		params.put("apikey", Global.get_api_key());

		AsyncHttpClient RestComments = new AsyncHttpClient();
		RestComments.get(Global.get_webservice(), params, new AsyncHttpResponseHandler()
		{
			// On failure only the dialog is closed, and the list keeps whatever it showed before.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				super.onFailure(statusCode, headers, responseBody, error);
				dialog.dismiss();
			}

			@Override
			public void onSuccess(String response)
			{
				try
				{
					/**************************************************
					 * Convertir la respuesta a un objeto JSONObject y
					 * tomar el Array de Comentarios
					 *************************************************/

					JSONArray resp_comments = new JSONObject(response).getJSONArray("comments");

					// Each key but rta is read with a getter that throws if the key is missing. One
					// incomplete comment aborts the whole loop, and setData is never reached. A
					// comment the restaurant has not answered may come without rta, or with null.
					for (int i = 0; i < resp_comments.length(); i++)
					{
						JSONObject respComment = resp_comments.getJSONObject(i);

						RestauranteComentario cRestComment = new RestauranteComentario();
						cRestComment.setId(respComment.getInt("id"));
						cRestComment.setNombre(respComment.getJSONObject("user").getString("name"));
						cRestComment.setApellido(respComment.getJSONObject("user").getString("lastname"));
						// The photo URL is "http:" followed by the picture's prefix and its t03
						// value, joined as they are.
						cRestComment.setFoto("http:" + respComment.getJSONObject("user").getJSONObject("picture").getString("prefix") + respComment.getJSONObject("user").getJSONObject("picture").getString("t03"));
						cRestComment.setDelete(respComment.getBoolean("delete"));
						cRestComment.setComment(respComment.getString("comment"));
						// optJSONObject gives null when rta is absent or not an object, and then
						// both reply fields become empty strings.
						JSONObject rta = respComment.optJSONObject("rta");
						cRestComment.setResponse(rta == null ? "" : rta.getString("comment"));
						cRestComment.setResp_date(rta == null ? "" : rta.getString("date"));
						cRestComment.setLike(respComment.getInt("like"));
						cRestComment.setDate(respComment.getString("date"));

						/***************************************************
						 * Agregando la instancia del comentario a la
						 * lista.
						 **************************************************/
						LsRestComments.add(cRestComment);
					}

					// An empty response never reaches setData, so the list keeps its old rows
					// rather than being cleared.
					if (LsRestComments.size() > 0)
					{
						// The scroll is posted so it runs after the ListView has taken the new
						// data. With 5 comments, getCount() - 1 selects index 4, the last one.
						CommentsRestAdapter.setData(LsRestComments);
						/* Autoscroll to Last item on ListView */
						lsVRestComments.post(new Runnable()
						{
							public void run()
							{
								lsVRestComments.setSelection(CommentsRestAdapter.getCount() - 1);

							}
						});
					}

					dialog.dismiss();
				}
				catch (JSONException JsEx)
				{
					JsEx.printStackTrace();
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Posts one comment with its rating. When the server answers "OK" in transaction, the list is
	 * fetched again rather than extended locally.
	 */
	private void MakeRestComment(String comment, String like)
	{
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("tp", "19");
		params.put("movil", "1");
		params.put("_token_a", cUser.getToken_a());
		params.put("_token_b", cUser.getToken_b());
		params.put("_session", cUser.getSession());
		params.put("resp", cSucursal.getId());
		params.put("comment", comment);
		// like arrives here already converted to the string "1" or "2" by the send button's
		// listener.
		params.put("like", like);
		params.put("apikey", Global.get_api_key());

		AsyncHttpClient RestMakeComment = new AsyncHttpClient();
		RestMakeComment.get(Global.get_webservice(), params, new AsyncHttpResponseHandler()
		{
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				super.onFailure(statusCode, headers, responseBody, error);
				dialog.dismiss();
			}

			@Override
			public void onSuccess(String response)
			{
				JSONObject respuesta;
				try
				{
					respuesta = new JSONObject(response);

					// Any transaction value other than "OK" shows a toast. A response without that
					// key throws and is only logged.
					if (respuesta.getString("transaction").equals("OK"))
					{
						JSONObject respComment = respuesta.getJSONObject("comment");
						RestauranteComentario cRestComment = new RestauranteComentario();

						cRestComment.setId(respComment.getInt("id"));
						cRestComment.setNombre(respComment.getJSONObject("user").getString("name"));
						cRestComment.setApellido(respComment.getJSONObject("user").getString("lastname"));
						cRestComment.setFoto("http:" + respComment.getJSONObject("user").getJSONObject("picture").getString("prefix") + respComment.getJSONObject("user").getJSONObject("picture").getString("t03"));
						cRestComment.setDelete(respComment.getBoolean("delete"));
						cRestComment.setComment(respComment.getString("comment"));
						cRestComment.setDate(respComment.getString("date"));

						// The refetch is what shows the new comment, since the list is always
						// rebuilt from the server's "comments" array.
						GetRestComments();

						dialog.dismiss();
					}
					else
					{
						// The toast uses getActivity(), so it depends on the fragment still being
						// attached when the response arrives.
						Toast.makeText(getActivity(), "No se ha podido enviar el comnetario", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}
				catch (JSONException JsEx)
				{
					JsEx.printStackTrace();
					dialog.dismiss();
				}
			}
		});
	}
}
