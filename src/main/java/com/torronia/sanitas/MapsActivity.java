/*
 * Builds the provider list from the intent: the "datos" list when "list" is true, otherwise the
 * single "prestador". Once the map is ready, providers are grouped by their exact
 * latitude,longitude text so each spot gets one marker. The markers map keeps each marker's group
 * for onInfoWindowClick, which opens DetailActivity for one provider or ListMultiPrestActivity for
 * a shared spot. When "route" is set, askRoute requests directions from the last known location to
 * the first provider. postRoute then draws the returned steps as one polyline, replacing any
 * earlier one.
 */
package com.torronia.sanitas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.library.ListaPrestadorEntrada;
import com.torronia.sanitas.library.ManageAsyncTask;
import com.torronia.sanitas.library.ManageImageService;
import com.torronia.sanitas.library.UrlWS;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map of the providers of a list, or of one provider with the route to it from the device's
 * location. Providers at one spot share a marker; its info opens the provider's detail, or the
 * list of the providers there.
 */
public class MapsActivity extends Activity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

	private GoogleMap map;
	private ArrayList<ListaPrestadorEntrada> datos;
	/**
	 * A LinkedHashMap keeps the markers in the order their spots were first seen. It is filled
	 * only in onMapReady and is read back on info-window clicks.
	 */
	Map<Marker, ArrayList<ListaPrestadorEntrada>> markers = new LinkedHashMap<Marker, ArrayList<ListaPrestadorEntrada>>();
	/**
	 * directorio defaults to true and the other flags to false when their extra is missing. They
	 * are passed on unchanged to the screens opened from a marker.
	 */
	private Boolean directorio, route, tipoOrdena, tipoOrdenaPorDefecto;
	private String nameServ, idServ;
	/**
	 * The route currently drawn, kept so that a later postRoute can remove it before adding the
	 * new one.
	 */
	Polyline ruta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		Intent intent = getIntent();
		directorio = intent.getBooleanExtra("directorio", true);
		nameServ = intent.getStringExtra("nameServ");
		idServ = intent.getStringExtra("idServ");
		tipoOrdena = intent.getBooleanExtra("tipoOrdena", false);
		tipoOrdenaPorDefecto = intent.getBooleanExtra("tipoOrdenaPorDefecto", false);
		route = intent.getBooleanExtra("route", false);
		if (intent.getBooleanExtra("list", false)) {
			datos = intent.getParcelableArrayListExtra("datos");
		} else {
			datos = new ArrayList<ListaPrestadorEntrada>();
			datos.add((ListaPrestadorEntrada) intent.getParcelableExtra("prestador"));
		}
		((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// The key is the two coordinate strings joined by a comma, so providers match only when
		// their text is identical. "4.6,-74.1" and "4.60,-74.1" get separate markers even though
		// they name the same point.
		Map<String, ArrayList<ListaPrestadorEntrada>> spots = new LinkedHashMap<String, ArrayList<ListaPrestadorEntrada>>();
		for (ListaPrestadorEntrada prest : datos) {
			String spot = prest.getLatitud() + "," + prest.getLongitud();
			if (!spots.containsKey(spot)) {
				spots.put(spot, new ArrayList<ListaPrestadorEntrada>());
			}
			spots.get(spot).add(prest);
		}
		// One icon, chosen from idServ by ManageImageService, is used for every marker.
		int icon = new ManageImageService(this).imageServiceMaps(idServ);
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (ArrayList<ListaPrestadorEntrada> prests : spots.values()) {
			// The marker sits at the first provider of the group. All members share the same
			// coordinate text, so any member would give the same point.
			ListaPrestadorEntrada first = prests.get(0);
			LatLng position = new LatLng(Double.parseDouble(first.getLatitud()), Double.parseDouble(first.getLongitud()));
			MarkerOptions options = new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(icon));
			// A lone provider shows its name and address. A group shows its size followed by the
			// prestadores_sitio string, for example "3 " plus that text, and has no snippet.
			if (prests.size() == 1) {
				options.title(first.getTitle()).snippet(first.getDireccion());
			} else {
				options.title(prests.size() + " " + getString(R.string.prestadores_sitio));
			}
			markers.put(map.addMarker(options), prests);
			bounds.include(position);
		}
		// The camera centres on the middle of the bounds of all markers at a fixed zoom of 13.
		// With no markers, LatLngBounds.Builder.build() would throw, which is why this guard is
		// needed.
		if (!markers.isEmpty()) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.build().getCenter(), 13));
		}
		map.setOnInfoWindowClickListener(this);
		// The route is requested only here, after map is set, because postRoute draws on map.
		if (route) {
			askRoute();
		}
	}

	/**
	 * Asks for the route from the device's last known location to the provider.
	 */
	private void askRoute() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The GPS fix is tried first, then the network provider's. No new fix is requested, so
		// only a fix the device already holds is used.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// With no fix at all, the user sees error_localization_detail and no request is sent.
		if (location == null) {
			Toast.makeText(this, getResources().getText(R.string.error_localization_detail), Toast.LENGTH_SHORT).show();
			return;
		}
		// The route always goes to the first entry, which is the single provider when the screen
		// was opened without "list".
		ListaPrestadorEntrada prest = datos.get(0);
		// The origin is the location's doubles as text, and the destination is the provider's own
		// coordinate strings. The request goes through sendRoute with the "MapsActivity" tag.
		new ManageAsyncTask(this, "MapsActivity").sendRoute(UrlWS.url + "directions/xml?origin="
				+ location.getLatitude() + "," + location.getLongitude()
				+ "&destination=" + prest.getLatitud() + "," + prest.getLongitud() + "&mode=driving");
	}

	/**
	 * Draws the route of a directions reply: the start of its first step and the end of each
	 * step.
	 */
	public void postRoute(Document doc) {
		// getElementsByTagName searches the whole tree, so steps are taken in document order from
		// every leg of the reply.
		NodeList steps = doc.getElementsByTagName("step");
		// A reply with no step elements shows error_ruta and leaves any earlier route on the map.
		if (steps.getLength() == 0) {
			Toast.makeText(this, getResources().getText(R.string.error_ruta), Toast.LENGTH_SHORT).show();
			return;
		}
		PolylineOptions options = new PolylineOptions().width(6).color(getResources().getColor(R.color.color_app));
		// The line starts at the first step's start and then joins each step's end. For three
		// steps that gives four points: start0, end0, end1, end2.
		options.add(point((Element) steps.item(0), "start_location"));
		for (int i = 0; i < steps.getLength(); i++) {
			options.add(point((Element) steps.item(i), "end_location"));
		}
		// The old line is removed only after every point has been read. A step with a missing or
		// non-numeric coordinate therefore throws before anything on the map changes.
		if (ruta != null) {
			ruta.remove();
		}
		ruta = map.addPolyline(options);
	}

	/**
	 * Reads lat and lng from the first element with the given name inside the step. A missing
	 * element or non-numeric text throws instead of returning a default.
	 */
	private static LatLng point(Element step, String name) {
		Element location = (Element) step.getElementsByTagName(name).item(0);
		return new LatLng(Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent()),
				Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent()));
	}

	/**
	 * The map asks the web service nothing with GET; ManageAsyncTask names this for its "MapsActivity"
	 * replies.
	 */
	public void processingResult(String result) {
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Every marker was stored with its group in onMapReady, so this lookup finds the group for
		// any marker added there.
		ArrayList<ListaPrestadorEntrada> prests = markers.get(marker);
		Intent intent;
		if (prests.size() == 1) {
			ListaPrestadorEntrada prest = prests.get(0);
			// The "esp" extra is the first configured specialty id, or the provider's own code
			// when no specialty is configured.
			ArrayList<String> idsEspecialidad = new Configuration(this).getEspecialidadesId();
			intent = new Intent(this, DetailActivity.class);
			intent.putExtra("directorio", directorio);
			intent.putExtra("prestador", prest);
			intent.putExtra("id", prest.getId());
			intent.putExtra("esp", idsEspecialidad.isEmpty() ? prest.getCodEsp() : idsEspecialidad.get(0));
			intent.putExtra("lat", prest.getLatitud());
			intent.putExtra("long", prest.getLongitud());
			intent.putExtra("name", prest.getTitle());
			intent.putExtra("dir", prest.getDireccion());
			intent.putExtra("tel", prest.getTelefono());
			intent.putExtra("puntuacion", prest.getPuntuacion());
			intent.putExtra("valor", prest.getValor());
			intent.putExtra("servicio", nameServ);
			intent.putExtra("idServ", idServ);
		} else {
			// A shared spot passes its whole group and the sort flags to the multi-provider list.
			// Its keys differ from the detail screen's: "flag" instead of "directorio" and
			// "idservicio" instead of "idServ".
			intent = new Intent(this, ListMultiPrestActivity.class);
			intent.putExtra("flag", directorio);
			intent.putExtra("multiPrest", true);
			intent.putParcelableArrayListExtra("multiPrestDatos", prests);
			intent.putExtra("servicio", nameServ);
			intent.putExtra("idservicio", idServ);
			intent.putExtra("tipoOrdena", tipoOrdena);
			intent.putExtra("tipoOrdenaPorDefecto", tipoOrdenaPorDefecto);
		}
		startActivity(intent);
	}
}
