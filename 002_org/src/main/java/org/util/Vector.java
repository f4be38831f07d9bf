/*
 * Represents a 2D vector in polar form, with the angle in radians kept within [-π, π] and the
 * length kept non-negative. Arithmetic converts to Cartesian components and back, and every
 * operation returns a new Vector.
 */
package org.util;

/**
 * ベクトル
 */
public class Vector {

	private double angle_rad_;
	private double distance_;

	public Vector(double angle_rad, double distance) {
		raddis(angle_rad, distance);
	}

	/**
	 * The overload picks the unit: an int angle is taken as degrees and a double as radians.
	 * rotateDeg adds a double, so it goes through the radian constructor.
	 */
	public Vector(int angle_degree, double distance) {
		degdis(angle_degree, distance);
	}

	private void raddis(double angle_rad, double distance) {
		// The angle must be set before the distance, because a negative distance then turns the
		// stored angle by π.
		rad(angle_rad);
		dis(distance);
	}

	private void degdis(int angle_deg, double distance) {
		deg(angle_deg);
		dis(distance);
	}

	public Vector rotateRad(double rad) {
		return new Vector(angle_rad_ + rad, distance_);
	}

	/**
	 * deg(ree) 回転する
	 * 
	 * @param deg
	 */
	public Vector rotateDeg(double deg) {
		return new Vector(angle_rad_ + deg2rad(deg), distance_);
	}

	public double deg() {
		return rad2deg(angle_rad_);
	}

	public void deg(double angle_deg) {
		rad(deg2rad(angle_deg));
	}

	public double rad() {
		return angle_rad_;
	}

	public void rad(double angle) {
		angle_rad_ = roundRad(angle);
	}

	public double dis() {
		return distance_;
	}

	public void dis(double distance) {
		if (distance < 0) {
			distance_ = -distance;
			// A negative length is stored as its magnitude pointing the opposite way. For example,
			// (0 rad, -2) becomes (π, 2), so multi with a negative scalar reverses the direction.
			rad(rad() + Math.PI);
		} else {
			distance_ = distance;
		}
	}

	public Vector add(Vector vector) {
		double x = calcX() + vector.calcX();
		double y = calcY() + vector.calcY();
		return new Vector(Math.atan2(y, x), Math.sqrt(x * x + y * y));
	}

	public Vector sub(Vector vector) {
		double x = calcX() - vector.calcX();
		double y = calcY() - vector.calcY();
		return new Vector(Math.atan2(y, x), Math.sqrt(x * x + y * y));
	}

	public Vector multi(double scalar) {
		return new Vector(angle_rad_, scalar * distance_);
	}

	public double multi(Vector vector) {
		// This is the dot product, computed as |a||b|cos of the angle between them.
		return distance_ * vector.dis() * Math.cos(angle_rad_ - vector.rad());
	}

	/**
	 * Normalizes the Vector
	 * 
	 * @return A unit vector representation of the Vector
	 */
	public Vector normalize() {
		return new Vector(angle_rad_, 1);
	}

	public Vector normalize(double distance) {
		return new Vector(angle_rad_, distance);
	}

	public double calcX() {
		return (distance_ * Math.cos(angle_rad_));
	}

	public double calcY() {
		return (distance_ * Math.sin(angle_rad_));
	}

	public static double deg2rad(double deg) {
		return deg * Math.PI / 180;
	}

	public static double rad2deg(double rad) {
		return rad * 180 / Math.PI;
	}

	/**
	 * 値の範囲を「-Pi <= Rad <= Pi」に収める
	 * 
	 * @param rad
	 */
	public static double roundRad(double rad) {
		// The loops subtract or add 2π until the angle fits. For example, 4π becomes 2π and then
		// 0.
		while (rad > Math.PI) {
			rad = rad - Math.PI * 2.0;
		}
		while (rad < -Math.PI) {
			rad = rad + Math.PI * 2.0;
		}
		return rad;
	}

}
