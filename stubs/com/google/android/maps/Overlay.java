package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on: something laid over a MapView. Nothing is drawn.
 */
public abstract class Overlay {
}
