/*
 * Normalizes a box given by two corners so that, on each axis, minPos is no greater than maxPos,
 * swapping in place per axis.
 */
package melvotra.scene3d;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

public class Rectifier {
	public static boolean rectify(Point3d minPos, Point3d maxPos) {
		boolean didChange = false;
		if(maxPos.x < minPos.x) {
			double tmp = maxPos.x;
			maxPos.x = minPos.x;
			minPos.x = tmp;
			didChange = true;
		}
		if(maxPos.y < minPos.y) {
			double tmp = maxPos.y;
			maxPos.y = minPos.y;
			minPos.y = tmp;
			didChange = true;
		}
		if(maxPos.z < minPos.z) {
			double tmp = maxPos.z;
			maxPos.z = minPos.z;
			minPos.z = tmp;
			didChange = true;
		}
		// True if any axis swapped. For example, min (3,0,0) and max (1,2,2) swap only x, giving
		// (1,0,0) and (3,2,2).
		return didChange;
	}

	public static boolean rectify(Point2d minPos, Point2d maxPos) {
		boolean didChange = false;
		if(maxPos.x < minPos.x) {
			double tmp = maxPos.x;
			maxPos.x = minPos.x;
			minPos.x = tmp;
			didChange = true;
		}
		if(maxPos.y < minPos.y) {
			double tmp = maxPos.y;
			maxPos.y = minPos.y;
			minPos.y = tmp;
			didChange = true;
		}
		return didChange;
	}
}
