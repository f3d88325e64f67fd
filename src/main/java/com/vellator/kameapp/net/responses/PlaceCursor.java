package com.vellator.kameapp.net.responses;

/**
 * Reply of GooglePlacesService.fetchPlaces. Nothing reads its fields.
 */
public class PlaceCursor {
}
