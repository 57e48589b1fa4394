/*
 * Starts the game once per JVM inside a libGDX headless application ticking 60 times a second,
 * with GL, graphics and input replaced before the game's create runs. The test thread never
 * touches the game directly. call and run post work to the render thread and block until it
 * finishes, waitFor polls a render-thread condition, and frames waits on a counter that the render
 * loop increments. tap, type and key set the shared TouchInput or call the game's input processor,
 * then wait whole frames so the game sees each state. Every wait gives up after 10 seconds.
 */
package com.drarora;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.ActionResolver;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

import java.nio.IntBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Runs the real ChatGame under libGDX's headless backend (GL mocked, a 1280x720 screen) with the
 * stand-in server in the same process; touches and keys are simulated frame by frame.
 */
public class TestApp {

	public static ChatGame game;
	public static ActionResolver resolver;
	public static TouchInput input;
	/**
	 * Read by the mocked Graphics on the render thread and changed by resize from the test thread.
	 */
	static volatile int width = 1280, height = 720;
	/**
	 * Incremented once per render on the render thread, and read by frames on the test thread.
	 */
	static volatile long frames;

	/** Mouse and keyboard driven by the tests. */
	public static class TouchInput extends MockInput {
		/**
		 * The position is in libGDX's y-down input coordinates; tap does the flip.
		 */
		volatile int x, y;
		volatile boolean touched, justTouched;
		/**
		 * Holds whatever processor the game installs, so type and key can call it directly.
		 */
		volatile InputProcessor processor;
		@Override public int getX() { return x; }
		@Override public int getY() { return y; }
		@Override public boolean isTouched() { return touched; }
		@Override public boolean justTouched() { return justTouched; }
		@Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
		@Override public InputProcessor getInputProcessor() { return processor; }
	}

	public static synchronized ChatGame start() {
		// Later calls return the running game, so every test class shares one instance and its
		// state.
		if(game != null) {
			return game;
		}
		// The preferences name matches the one written in create before the game starts.
		System.setProperty("chat.prefs", "chatboard-test");
		System.setProperty("chat.quiet", "true");
		resolver = mock(ActionResolver.class);
		ChatGame chatGame = new ChatGame(resolver);
		CountDownLatch created = new CountDownLatch(1);
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = 60;
		new HeadlessApplication(new ApplicationListener() {
			@Override public void create() {
				// Set inside create, on the render thread, before chatGame.create, so the game's
				// start-up GL and graphics calls reach the mocks.
				Gdx.gl = mockGl();
				Gdx.gl20 = Gdx.gl;
				Gdx.graphics = mockGraphics();
				input = new TouchInput();
				Gdx.input = input;
				// Flushed before chatGame.create runs, so showReview is false when the game
				// starts.
				Gdx.app.getPreferences("chatboard-test").putBoolean("showReview", false).flush();
				chatGame.create();
				created.countDown();
			}
			@Override public void resize(int w, int h) { }
			@Override public void render() {
				chatGame.render();
				frames++;
			}
			@Override public void pause() { }
			@Override public void resume() { }
			@Override public void dispose() { }
		}, config);
		await(() -> created.getCount() == 0);
		game = chatGame;
		return game;
	}

	static GL20 mockGl() {
		GL20 gl = mock(GL20.class);
		// Shader and program handles are 1, and both status queries write 1, so libGDX's compile
		// and link checks succeed.
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(inv -> { ((IntBuffer) inv.getArgument(2)).put(0, 1); return null; })
				.when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
		doAnswer(inv -> { ((IntBuffer) inv.getArgument(2)).put(0, 1); return null; })
				.when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
		return gl;
	}

	static Graphics mockGraphics() {
		Graphics graphics = mock(Graphics.class);
		// thenAnswer reads the size again on each call, so a resize is seen at once.
		when(graphics.getWidth()).thenAnswer(inv -> width);
		when(graphics.getHeight()).thenAnswer(inv -> height);
		// A fixed frame time of 1/60 s, whatever the real timing.
		when(graphics.getDeltaTime()).thenReturn(1 / 60f);
		return graphics;
	}

	public static EngineController engine() {
		return start().engine;
	}

	/** Runs on the render thread and returns its result. */
	public static <T> T call(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		CountDownLatch done = new CountDownLatch(1);
		// Must be called from another thread. Posted work runs only between frames, so a call from
		// the render thread would wait on itself until the timeout.
		Gdx.app.postRunnable(() -> {
			try {
				// Exceptions are caught and rethrown on the calling thread below. An Error from
				// the task is not caught here, so done stays at 1 and the wait times out.
				result.set(task.call());
			} catch(Exception e) {
				failure.set(e);
			}
			done.countDown();
		});
		await(() -> done.getCount() == 0);
		if(failure.get() != null) {
			throw new RuntimeException(failure.get());
		}
		return result.get();
	}

	public static void run(Runnable task) {
		call(() -> { task.run(); return null; });
	}

	public static void frames(int count) {
		// Counts from the current frame number, so this waits until count more renders finish.
		long target = frames + count;
		await(() -> frames >= target);
	}

	public static void await(BooleanSupplier condition) {
		// A 10-second deadline, polling every 5 ms.
		long end = System.currentTimeMillis() + 10000;
		while(!condition.getAsBoolean()) {
			if(System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the condition, checked on the render thread, holds. */
	public static void waitFor(Callable<Boolean> condition) {
		// Each poll posts the condition to the render thread and waits for its answer.
		await(() -> call(condition));
	}

	/** A press and release at x, y (y up, like the drawing), a few frames apart. */
	public static void tap(float x, float y) {
		run(() -> {
			input.x = (int) x;
			// Flips to y-down: with a height of 720, a drawing y of 200 becomes 520.
			input.y = (int) (height - y);
			input.touched = true;
			// justTouched holds for exactly one frame and the touch for two more; three frames
			// then let the game see the release.
			input.justTouched = true;
		});
		frames(1);
		run(() -> input.justTouched = false);
		frames(2);
		run(() -> input.touched = false);
		frames(3);
	}

	public static void tap(Rectangle bounds) {
		tap(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
	}

	public static void tap(Button button) {
		// The bounds are copied on the render thread and tapped at their centre.
		tap(call(() -> new Rectangle(button.bounds)));
	}

	public static void type(String text) {
		for(char c : text.toCharArray()) {
			// Each char goes straight to the game's input processor in its own render-thread task;
			// the two frames afterwards let the game react.
			run(() -> input.processor.keyTyped(c));
		}
		frames(2);
	}

	public static void key(int keycode) {
		run(() -> input.processor.keyDown(keycode));
		frames(2);
	}

	public static FragmentBase fragment(FragmentStateType type) {
		return game.getFragment(type);
	}

	public static boolean isOpen(FragmentStateType type) {
		// A fragment that is still closing counts as not open.
		return call(() -> fragment(type).isOpen && !fragment(type).closing);
	}

	public static void resize(int w, int h) {
		width = w;
		// Set before game.resize, so the mocked Graphics already report the new size.
		height = h;
		run(() -> game.resize(w, h));
		frames(2);
	}
}
