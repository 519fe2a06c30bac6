package com.velmenia.utracker.ui.chart;

/**
 * One slice of a PieGraph: its value and colour, and the arc that PieGraph works out for it, in
 * degrees on the canvas (0° at three o'clock, clockwise).
 */
public class PieSlice {
	private final int color;
	private final float value;
	private float startAngle;
	private float angleDuration;

	public PieSlice(int color, float value) {
		this.color = color;
		this.value = value;
	}

	public int getColor() {
		return color;
	}

	public float getValue() {
		return value;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	public float getAngleDuration() {
		return angleDuration;
	}

	public void setAngleDuration(float angleDuration) {
		this.angleDuration = angleDuration;
	}

	/** May pass 360°: PieGraph normalizes it. */
	public float getEndAngle() {
		return startAngle + angleDuration;
	}
}
