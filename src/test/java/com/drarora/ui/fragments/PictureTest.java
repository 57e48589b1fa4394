/*
 * Checks picture upload end to end against the app's image host: a picture is attached in the new
 * post and new thread popups, sent, fetched back over HTTP and seen to load, and a post picture is
 * enlarged and closed again. The picture picker is a mock; attachPicture waits for the app to call
 * it, captures the AssetUploader it was given and hands that uploader a generated 40 by 20 PNG.
 * The two upload tests each open the Lobby wall themselves. The last test gives ImageFocusFragment
 * fake pictures of chosen ratios to check how the enlarged image is fitted to the screen.
 */
package com.drarora.ui.fragments;

import static com.drarora.TestApp.*;
import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.EngineTools;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.AssetCacher.PhotoType;
import com.briradex.engine.assets.AssetUploader;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.Wall;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.slides.SlideWallPost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class PictureTest {

	static EngineController engine;

	@BeforeClass
	public static void login() throws Exception {
		// an image host of this program's own, whatever other test programs run beside it
		try(ServerSocket free = new ServerSocket(0)) {
			System.setProperty("chat.imagePort", String.valueOf(free.getLocalPort()));
		}
		engine = engine();
		// Waits for a connection and for room groups, which openLobbyWall needs to find Lobby.
		waitFor(() -> engine.netManager.isConnected() && !engine.roomManager.roomGroups.isEmpty());
	}

	static WallOverviewFragment wall() {
		return (WallOverviewFragment) fragment(FragmentStateType.WALL);
	}

	/** Also takes down any popup an earlier failed test left open. */
	static void openLobbyWall() {
		run(() -> {
			engine.alertManager.stopWaiting();
			// Popups are closed from a copy of the list, so a fragment leaving openFragments
			// during the loop cannot disturb the iteration.
			for(FragmentBase open : new ArrayList<FragmentBase>(engine.fragmentManager.openFragments)) {
				if(open instanceof PopupFragmentBase) {
					open.setFullyClosed();
				}
			}
			engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup("Lobby"));
			engine.wallManager.onWallOpened();
			engine.game.openFragment(FragmentStateType.WALL, false);
			wall().scheduleTabChange(wall().wallTab);
		});
		// A few frames let the scheduled tab change take effect.
		frames(3);
	}

	/** A 40x20 PNG, as a platform's picture picker would hand over. */
	static byte[] png() {
		return call(() -> {
			// 40 by 20 gives a width over height of exactly 2, which the post test checks once the
			// picture loads.
			Pixmap pixmap = new Pixmap(40, 20, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.RED);
			pixmap.fill();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new PixmapIO.PNG().write(out, pixmap);
			pixmap.dispose();
			return out.toByteArray();
		});
	}

	/** The attach button asks for upload rights; the answer lets the platform pick, and the test picks. */
	static byte[] attachPicture(com.briradex.engine.ui.element.Button attach, PhotoType type) {
		tap(attach);
		ArgumentCaptor<AssetUploader> uploader = ArgumentCaptor.forClass(AssetUploader.class);
		// Fails unless pickPicture is called with this type within 10000 ms; the captured uploader
		// is the callback the app passed in.
		verify(resolver, timeout(10000)).pickPicture(eq(type), uploader.capture());
		byte[] bytes = png();
		run(() -> uploader.getValue().onPicturePicked(type, bytes));
		return bytes;
	}

	/** A touch above a focused field only drops the keyboard. */
	static void dismissKeyboard(InputField field) {
		// The tap point is the field's horizontal middle and 10 units past its top edge.
		tap(call(() -> field.getX() + field.getBounds().width / 2), call(() -> field.getY() + field.getHeight() + 10));
		assertFalse(call(() -> field.isHasFocus()));
	}

	@SuppressWarnings("unchecked")
	static WallThread lobbyThread(String name) throws Exception {
		// threads is private to Wall, so it is read by reflection; only wall 0 is searched, and
		// null comes back when no thread has the name, which lets waitFor poll on it.
		Field threads = Wall.class.getDeclaredField("threads");
		threads.setAccessible(true);
		for(WallThread t : ((Map<Integer, WallThread>) threads.get(engine.wallManager.getWall(0))).values()) {
			if(name.equals(t.getName())) {
				return t;
			}
		}
		return null;
	}

	static byte[] fetch(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(AssetCacher.getHostUrl() + path).openConnection();
		// The path is the failure message, so a failed fetch names what was requested.
		assertEquals(path, 200, connection.getResponseCode());
		try(InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void postPictureIsUploadedShownAndEnlarged() throws Exception {
		openLobbyWall();
		run(() -> engine.netManager.submitNewWallThread("Pictures here", engine.wallManager.getFocusRoomGroup(), Color.RED));
		waitFor(() -> lobbyThread("Pictures here") != null);
		WallThread thread = lobbyThread("Pictures here");
		run(() -> {
			engine.wallManager.setFocusWallThread(thread);
			engine.wallManager.onThreadClicked();
		});
		// The thread view must be on screen and done loading posts before its new-post button is
		// used.
		waitFor(() -> wall().scroller == wall().threadScroller && !wall().waitingForPosts);

		tap(wall().newPost);
		assertTrue(isOpen(FragmentStateType.NEW_POST));
		NewPostFragment popup = (NewPostFragment) fragment(FragmentStateType.NEW_POST);
		// The keyboard is dropped before attaching, and the field is tapped again afterwards to
		// focus it for typing.
		dismissKeyboard(popup.messageField);
		byte[] bytes = attachPicture(popup.uploadPicture, PhotoType.POST_FEATURE);
		assertTrue(call(() -> popup.showSelectedPic));

		tap(call(() -> new Rectangle(popup.messageField.getBounds())));
		type("Look at this");
		tap(popup.submit);
		// The thread is new, so its one slide is the post just sent.
		waitFor(() -> !popup.isOpen && wall().postsPane.slides.size() == 1);
		WallPost post = call(() -> ((SlideWallPost) wall().postsPane.slides.get(0)).post);
		String path = call(() -> post.getImagePath());
		assertFalse(path.isEmpty());
		assertEquals("Look at this", call(() -> post.getContent()));
		assertArrayEquals(bytes, fetch(path));
		// Both the stored path and its large variant return exactly the uploaded bytes.
		assertArrayEquals(bytes, fetch(EngineTools.getLargePath(path)));
		waitFor(() -> post.getImage().isLoaded);
		assertEquals(2f, call(() -> post.getImage().getWidthOverHeight()), 0.001f);

		// a tap on the picture (most of the card, around its middle) enlarges it; any tap closes it,
		// and the large copy is let go once closed
		frames(2);
		// The tap lands in the middle of the slide, which the picture mostly covers.
		tap(call(() -> new Rectangle(wall().postsPane.slides.get(0).bounds)));
		assertTrue(isOpen(FragmentStateType.IMAGE_FOCUS));
		ImageFocusFragment focus = (ImageFocusFragment) fragment(FragmentStateType.IMAGE_FOCUS);
		waitFor(() -> focus.cacheImage.isLoaded);
		tap(10, 10);
		waitFor(() -> !focus.isOpen);
		// Once closed, the large copy no longer counts as loaded.
		assertFalse(call(() -> focus.cacheImage.isLoaded));
	}

	@Test
	public void threadPictureIsUploadedAndShown() throws Exception {
		openLobbyWall();
		tap(wall().newThread);
		NewThreadFragment popup = (NewThreadFragment) fragment(FragmentStateType.NEW_THREAD);
		assertTrue(isOpen(FragmentStateType.NEW_THREAD));
		dismissKeyboard(popup.titleField);
		attachPicture(popup.uploadPicture, PhotoType.THREAD_FEATURE);
		assertTrue(call(() -> popup.showSelectedPic));

		tap(call(() -> new Rectangle(popup.titleField.getBounds())));
		type("Thread with a picture");
		tap(popup.submit);
		waitFor(() -> !popup.isOpen && lobbyThread("Thread with a picture") != null);
		WallThread thread = lobbyThread("Thread with a picture");
		// Waits for the feature image both to exist and to finish loading.
		waitFor(() -> thread.getThreadFeatureImage() != null && thread.getThreadFeatureImage().isLoaded);
	}

	@Test
	public void enlargedPictureFillsWidthOrHeight() {
		ImageFocusFragment focus = (ImageFocusFragment) fragment(FragmentStateType.IMAGE_FOCUS);
		float[] wide = call(() -> bounds(focus, 4f));
		// On the 1280 by 720 screen a ratio of 4 fills the width: 1280 wide, 1280 / 4 = 320 high,
		// centred at y (720 - 320) / 2 = 200.
		assertArrayEquals(new float[] {0, 200, 1280, 320}, wide, 0.01f);
		float[] tall = call(() -> bounds(focus, 0.5f));
		// A ratio of 0.5 fills the height: 720 high, 360 wide, centred at x (1280 - 360) / 2 =
		// 460.
		assertArrayEquals(new float[] {460, 0, 360, 720}, tall, 0.01f);
	}

	static float[] bounds(ImageFocusFragment focus, float ratio) {
		// The fake picture overrides only the ratio and is marked loaded; it replaces the
		// fragment's cacheImage, which stays replaced after the test.
		Cacheable picture = new Cacheable(engine) {
			@Override public float getWidthOverHeight() { return ratio; }
		};
		picture.isLoaded = true;
		focus.cacheImage = picture;
		focus.setImageBounds();
		return new float[] {focus.imageBounds.x, focus.imageBounds.y, focus.imageBounds.width, focus.imageBounds.height};
	}
}
