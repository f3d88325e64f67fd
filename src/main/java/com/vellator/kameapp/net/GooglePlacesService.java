/*
 * Declares the Retrofit call to the Google Places autocomplete endpoint; the input text and the
 * sensor flag become query parameters, and the parsed PlaceCursor arrives through the callback.
 */
package com.vellator.kameapp.net;

import com.vellator.kameapp.net.responses.PlaceCursor;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GooglePlacesService {

	@GET("/maps/api/place/autocomplete/json")
	void fetchPlaces(@Query("input") String query, @Query("sensor") String isSensor, Callback<PlaceCursor> callback);

}
