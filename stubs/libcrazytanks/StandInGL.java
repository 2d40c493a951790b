package libcrazytanks;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES, which Robolectric has not: a GL10 that draws nothing and
 * keeps the arguments of the last glViewport call.
 */
public class StandInGL implements InvocationHandler {
	public Object[] viewport;
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if ("glViewport".equals(method.getName())) {
			viewport = args;
		}
		return null;
	}
}
