/*
 * Client-side handle to a native scene: each operation is queued to Native.manager as a Methods
 * constant plus arguments, and the getters read the native reply. Displayables are split into
 * renderables and scene objects before being sent, and large collections go out in chunks. Cull
 * boxes are sent as plane lists, and the scene transform travels with its precomputed inverse.
 */
package melvotra.scene3d.nativebuffered;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Matrix4d;

import melvotra.geometry.ConvexHull;
import melvotra.geometry.Plane3d;
import melvotra.io.nativexfer.Native;
import melvotra.util.Keyable;
import melvotra.util.theUtil;

public class ModelScene extends Scene
{
	private static enum Methods
	{
		addRenderableObjects,
		removeRenderableObjects,
		addSceneObjects,
		removeSceneObjects,
		removeAllObjects,
		forceImmediate,
		addCullBox,
		removeCullBox,
		removeAllCullBoxes,
		setRenderProps,
		getRenderProps,
		setTransform,
		getTransform,
	}
	
	/**
	 * Largest number of elements sent in one native call by execArrayMethod.
	 */
	private static final int MAX_ARR_SIZE = 10000;

	static
	{
		// Runs once at class load, before any ModelScene call reaches the native side.
		nb3dUtil.registerTypes();
	}
	
	/**
	 * Gives a new scene a fresh SceneRenderOptions; the (key, handle) constructor skips this.
	 */
	public ModelScene() { setDrawProps(new SceneRenderOptions()); }
	
	protected ModelScene(Integer key, long handle)
	{
		super(key, handle);
	}
	
	private void exec(Methods method, Object... arg) {
		Native.manager.execMethod(ModelScene.class, this, method, arg);
	}
	
	public void setTransform(Matrix4d transform) {
		// A null transform sends only false; otherwise it sends true, the matrix and its inverse.
		// A singular matrix therefore makes invert throw before anything is queued.
		Object[] args = transform == null ? new Object[] { false }
		: new Object[] { true, transform, invert(transform) };
		exec(Methods.setTransform, args);
	}
	
	private static Matrix4d invert(Matrix4d m) {
		// Copies first so the caller's matrix is not inverted in place.
		Matrix4d r = new Matrix4d(m);
		r.invert();
		return r;
	}
	
	public Matrix4d getTransform() {
		return Native.manager.exec(ModelScene.class, this, Methods.getTransform, m -> {
			// A false leading flag means no transform and is returned as null; otherwise a matrix
			// follows.
			if(!m.readBoolean()) return null;
			return nb3dUtil.readMatrix(m);
		}, new Object[0]);
	}
	
	@Override
	public Class resolveNativeClass()
	{
		return ModelScene.class;
	}
	
	public void setDrawProps(SceneRenderOptions props) {
		exec(Methods.setRenderProps, props);
	}
	
	public SceneRenderOptions getDrawProps() {
		return Native.manager.execGet(ModelScene.class, this, Methods.getRenderProps, SceneRenderOptions.class, new Object[0]);
	}
	
	public void forceImmediate(boolean immediate)
	{
		// Unlike the other calls here, this one is followed by a flush.
		Native.manager.execMethod(ModelScene.class, this, Methods.forceImmediate, new Object[] { immediate });
		Native.manager.flush();
	}
	
	public void addObjects(IDisplayable... displayables)
	{
		addObjects(Arrays.asList(displayables));
	}
	
	public void addObjects(Collection<? extends IDisplayable> displayables)
	{
		// Sends renderables first, then scene objects, each through its own chunked call.
		addRenderableObjects(theUtil.filter(displayables, IRenderable.class));
		addSceneObjects(theUtil.filter(displayables, ISceneObject.class));
	}
	
	public void removeObjects(IDisplayable... displayables)
	{
		removeObjects(Arrays.asList(displayables));
	}
	
	public void removeObjects(Collection<? extends IDisplayable> displayables)
	{
		removeRenderableObjects(theUtil.filter(displayables, IRenderable.class));
		removeSceneObjects(theUtil.filter(displayables, ISceneObject.class));
	}
	
	public void addRenderableObjects(IRenderable... renderableObjects)
	{
		addRenderableObjects(Arrays.asList(renderableObjects));
	}
	
	public void addRenderableObjects(Collection<? extends IRenderable> renderableObjects)
	{
		execArrayMethod(Methods.addRenderableObjects, renderableObjects);
	}
	
	public void removeRenderableObjects(IRenderable... renderableObjects)
	{
		removeRenderableObjects(Arrays.asList(renderableObjects));
	}
	
	public void removeRenderableObjects(Collection<? extends IRenderable> renderableObjects)
	{
		execArrayMethod(Methods.removeRenderableObjects, renderableObjects);
	}
	
	public void addSceneObjects(ISceneObject... objects)
	{
		addSceneObjects(Arrays.asList(objects));
	}
	
	public void addSceneObjects(Collection<? extends ISceneObject> objects)
	{
		execArrayMethod(Methods.addSceneObjects, objects);
	}
	
	public void removeSceneObjects(ISceneObject... objects)
	{
		removeSceneObjects(Arrays.asList(objects));
	}
	
	public void removeSceneObjects(Collection<? extends ISceneObject> objects)
	{
		execArrayMethod(Methods.removeSceneObjects, objects);
	}
	
	public void removeAllObjects() {
		Native.manager.execMethod(ModelScene.class, this, Methods.removeAllObjects, new Object[0]);
	}
	
	// Sends the collection to native code in chunks of at most MAX_ARR_SIZE elements
	private final void execArrayMethod(Methods method, Collection<? extends Keyable> collection)
	{
		// Number of chunks, rounded up: 25000 elements give 2, plus 1 for the remainder, so 3.
		int n = collection.size() / MAX_ARR_SIZE;
		if(collection.size() % MAX_ARR_SIZE != 0) n++;
		Iterator<? extends Keyable> it = collection.iterator();
		int k = collection.size();
		// Sized for the first chunk; an empty collection gives a zero-length array and no calls.
		Object[] arr = new Object[Math.min(MAX_ARR_SIZE, k)];
		for(int i = 0; i < n; i++) {
			int n2 = Math.min(k, MAX_ARR_SIZE);
			// Only the last of several chunks gets a smaller array, so a short tail is not padded
			// with elements left from the previous chunk. With 25000 elements the third call sends
			// a 5000-slot array.
			if(i == n - 1 && i > 0) arr = new Object[n2];
			for(int j = 0; j < n2; j++)
				arr[j] = it.next();
			k -= n2;
			// Each call passes the chunk length followed by the array.
			Native.manager.execMethod(ModelScene.class, this, method, n2, arr);
		}
	}
	
	private final Object[] getKeyableArray(Collection<?> collection)
	{
		Collection<Keyable> t = theUtil.filter(collection, Keyable.class);
		return t.toArray(new Keyable[t.size()]);
	}
	
	private static Object[] extractCHParams(ConvexHull ch) {
		// Layout is the plane count, then x, y, z and w of each plane: two planes give 9 entries,
		// with the second plane at indices 5 to 8.
		Object[] args = new Object[1 + ch.getPlanes().length * 4];
		args[0] = ch.getPlanes().length;
		for(int i = 0; i < ch.getPlanes().length; i++) {
			Plane3d p = ch.getPlanes()[i];
			int j = 1 + (i << 2);
			args[j + 0] = p.x;
			args[j + 1] = p.y;
			args[j + 2] = p.z;
			args[j + 3] = p.w;
		}
		return args;
	}
	
	public void addCullBox(ConvexHull hull) {
		// removeCullBox sends the same layout, built from the hull it is given.
		Object[] args = extractCHParams(hull);
		Native.manager.execMethod(ModelScene.class, this, Methods.addCullBox, args);
	}
	
	public void removeCullBox(ConvexHull hull) {
		Object[] args = extractCHParams(hull);
		Native.manager.execMethod(ModelScene.class, this, Methods.removeCullBox, args);
	}
	
	public void removeAllCullBoxes() {
		Native.manager.execMethod(ModelScene.class, this, Methods.removeAllCullBoxes, new Object[0]);
	}
}
