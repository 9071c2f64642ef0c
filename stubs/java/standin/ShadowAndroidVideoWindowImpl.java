package standin;

import com.welvorix.dp3k.launch.AndroidVideoWindowImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native video renderer, which is not rebuilt: it draws nothing.
 */
@Implements(AndroidVideoWindowImpl.class)
public class ShadowAndroidVideoWindowImpl {

	@Implementation
	protected static void init(int ptr, int width, int height) {
	}

	@Implementation
	protected static void render(int ptr) {
	}
}
