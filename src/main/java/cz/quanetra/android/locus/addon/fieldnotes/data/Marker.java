/*
 * Holds a labelled point whose latitude, longitude and altitude start as NaN and color as
 * Integer.MIN_VALUE until a setter replaces them; the label is fixed at construction.
 */
package cz.quanetra.android.locus.addon.fieldnotes.data;

import java.io.Serializable;

/**
 * Labelled marker with position and color. Unset values are NaN or Integer.MIN_VALUE.
 */
public class Marker implements Serializable {
	
	private String label;
	private float latitude;
	private float longitude;
	private float altitude;
	private int color;

	public Marker(String label) {
		this.label = label;
		// NaN marks an unset coordinate; check it with Float.isNaN, because NaN never equals
		// itself.
		latitude = Float.NaN;
		longitude = Float.NaN;
		altitude = Float.NaN;
		// Integer.MIN_VALUE marks an unset color, so that value cannot be told apart from a real
		// one.
		color = Integer.MIN_VALUE;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getAltitude() {
		return altitude;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}
}
