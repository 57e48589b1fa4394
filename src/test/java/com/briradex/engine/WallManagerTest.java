/*
 * Builds server answers as SFSObjects whose per-item keys end in the item's index, and passes them
 * to WallManager's thread and post handlers on the render thread. The tests check three rules
 * against the returned lists. Reading stops at the first missing index. A wall or thread id given
 * on one item also applies to the items after it. A feature image is made once per thread or post
 * and kept when a later answer changes its path. All tests share one WallManager, and each test
 * uses its own wall id.
 */
package com.briradex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.briradex.engine.orm.PostFeatureImage;
import com.briradex.engine.orm.ThreadFeatureImage;
import com.briradex.engine.orm.Wall;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallThread;
import com.drarora.TestApp;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** WallManager's reading of the server's numbered list answers (keys as in DESIGN.md). */
public class WallManagerTest {

	/**
	 * The manager of the one game TestApp starts, so the walls it creates outlive each test.
	 */
	static WallManager wallManager;

	@BeforeClass
	public static void start() {
		wallManager = TestApp.engine().wallManager;
	}

	/**
	 * These are the fields that threads and posts both carry, each key suffixed with the index i;
	 * only the image path varies between calls.
	 */
	static void common(SFSObject o, int i, String image) {
		o.putInt("l_c_" + i, 0);
		o.putLong("cr_t_" + i, 1L);
		o.putBool("fav_" + i, false);
		o.putUtfString("im_pa_" + i, image);
		o.putUtfString("av_cr_" + i, "av1");
		o.putUtfString("un_cr_" + i, "bob");
		o.putInt("uid_c_" + i, 42);
	}

	static void thread(SFSObject o, int i, int id, String image) {
		o.putInt("thread_id_" + i, id);
		o.putUtfString("name_" + i, "Thread " + id);
		// The order id is set equal to the item's index.
		o.putInt("t_o_id_" + i, i);
		o.putInt("p_c_" + i, 0);
		o.putUtfString("col_" + i, "27abc7");
		common(o, i, image);
	}

	static void post(SFSObject o, int i, int id, String image) {
		o.putInt("post_id_" + i, id);
		o.putUtfString("content_" + i, "Post " + id);
		o.putInt("p_o_id_" + i, i);
		o.putInt("rc_" + i, 0);
		o.putBool("sticky_" + i, false);
		common(o, i, image);
	}

	/**
	 * The answer's header holds the default wall and, for posts only, the default thread;
	 * max_reached is always true.
	 */
	static SFSObject answer(int wallId, Integer threadId) {
		SFSObject o = new SFSObject();
		o.putInt("wall_id", wallId);
		if(threadId != null) {
			o.putInt("thread_id", threadId);
		}
		o.putBool("max_reached", true);
		return o;
	}

	@Test
	public void aGapInTheIndicesHidesEveryLaterItem() {
		// Thread items sit at 0, 2 and 3, and post items at 0 and 2. Since index 1 is absent, only
		// index 0 is read from either answer.
		SFSObject threads = answer(50, null);
		thread(threads, 0, 1, "");
		thread(threads, 2, 3, "");
		thread(threads, 3, 4, "");
		SFSObject posts = answer(50, 1);
		post(posts, 0, 1, "");
		post(posts, 2, 3, "");
		List<WallThread> gotThreads = TestApp.call(() -> wallManager.onDispatchedThreads(threads));
		assertEquals(1, gotThreads.size());
		assertEquals("Thread 1", gotThreads.get(0).getName());
		List<WallPost> gotPosts = TestApp.call(() -> wallManager.onDispatchedPosts(posts));
		assertEquals(1, gotPosts.size());
		assertEquals("Post 1", gotPosts.get(0).getContent());
	}

	@Test
	public void perItemWallAndThreadIdsCarryToLaterItems() {
		SFSObject threads = answer(52, null);
		thread(threads, 0, 10, "");
		// Only item 0 names wall 53; item 1 has no wall_id of its own and is expected on wall 53
		// too. The posts below do the same with thread 11.
		threads.putInt("wall_id_0", 53);
		thread(threads, 1, 11, "");
		SFSObject posts = answer(52, 10);
		post(posts, 0, 20, "");
		posts.putInt("wall_id_0", 53);
		posts.putInt("thread_id_0", 11);
		post(posts, 1, 21, "");
		List<WallThread> gotThreads = TestApp.call(() -> wallManager.onDispatchedThreads(threads));
		Wall wall53 = TestApp.call(() -> wallManager.getWall(53));
		assertSame(wall53, gotThreads.get(0).getWall());
		assertSame(wall53, gotThreads.get(1).getWall());
		List<WallPost> gotPosts = TestApp.call(() -> wallManager.onDispatchedPosts(posts));
		WallThread thread11 = TestApp.call(() -> wall53.getWallThread(11));
		assertSame(thread11, gotPosts.get(0).getThread());
		assertSame(thread11, gotPosts.get(1).getThread());
	}

	@Test
	public void aFeatureImageIsBuiltOnceAndNoneForAnEmptyPath() {
		SFSObject threads = answer(54, null);
		// Thread 30 arrives twice, first with one image path and then with another. Thread 31 has
		// an empty path and so gets no image.
		thread(threads, 0, 30, "first.png");
		thread(threads, 1, 31, "");
		SFSObject threadsAgain = answer(54, null);
		thread(threadsAgain, 0, 30, "second.png");
		SFSObject posts = answer(54, 30);
		post(posts, 0, 40, "first.png");
		post(posts, 1, 41, "");
		SFSObject postsAgain = answer(54, 30);
		post(postsAgain, 0, 40, "second.png");

		List<WallThread> gotThreads = TestApp.call(() -> wallManager.onDispatchedThreads(threads));
		ThreadFeatureImage threadImage = gotThreads.get(0).getThreadFeatureImage();
		assertNotNull(threadImage);
		assertNull(gotThreads.get(1).getThreadFeatureImage());
		TestApp.call(() -> wallManager.onDispatchedThreads(threadsAgain));
		assertSame(threadImage, gotThreads.get(0).getThreadFeatureImage());

		List<WallPost> gotPosts = TestApp.call(() -> wallManager.onDispatchedPosts(posts));
		PostFeatureImage postImage = gotPosts.get(0).getImage();
		assertNotNull(postImage);
		assertNull(gotPosts.get(1).getImage());
		TestApp.call(() -> wallManager.onDispatchedPosts(postsAgain));
		assertSame(postImage, gotPosts.get(0).getImage());
		// The path is updated even though the image object is kept.
		assertEquals("second.png", gotPosts.get(0).getImagePath());
	}
}
