/*
 * Drives the login, thread posting, thread list, picture upload, favourite and my-favourites
 * services against the test server. Each service reports through a TestSupport.Recorder, and await
 * hands back the message whose what code is one of those listed, so a test names the codes it
 * expects. Before each test the server starts and external storage reads as mounted; after each,
 * the app config's database is closed. The post and favourite tests log in first and then post a
 * thread of their own, so they do not depend on data from other tests.
 */
package com.torvivex.client.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import com.torvivex.client.TestSupport;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.FavDataBean;
import com.torvivex.client.bean.FavsBean;
import com.torvivex.client.bean.PostDetailDataInfo;
import com.torvivex.client.bean.PostThreadBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.bean.UploadPicResponseBean;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.listener.UploadPicListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.util.SharedPreUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The services against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceTest {

	/**
	 * The Robolectric application, passed to every service the tests build.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		TestSupport.startServer();
		// The picture test writes under FileManager's SD-card directory, so external storage must
		// read as mounted.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	@After
	public void closeDB() {
		AppConfig.getInstance().closeDB();
	}

	/**
	 * Logs in and returns the reply; as the test below shows, 4 means success and 5 carries the
	 * failure text as its obj.
	 */
	private Message login(String user, String password) {
		TestSupport.Recorder r = new TestSupport.Recorder();
		new LoginService(ctx).login(r, user, password);
		return r.await(4, 5, 6, 7);
	}

	@Test
	public void loginChecksThePasswordAndSavesTheToken() {
		Message wrong = login("xiaoming", "nope");
		assertEquals(5, wrong.what);
		assertEquals("密码错误", wrong.obj);
		// A rejected login stores no token, so the token reads as the empty string.
		assertEquals("", SharedPreUtil.getToken(ctx));

		assertEquals(4, login("xiaoming", "123456").what);
		assertFalse("".equals(SharedPreUtil.getToken(ctx)));
	}

	/** Posts a new thread to forum 21 through the post service; returns its tid. */
	private String postThread(String subject) {
		// Forum 21, an empty type id and a picture map holding one bare item under "add" make a
		// text-only thread.
		PostThreadBean thread = new PostThreadBean();
		thread.setFid("21");
		thread.setTypeid("");
		thread.setSubject(subject);
		thread.setMessage("正文");
		HashMap<String, AddPicItemBean> pics = new HashMap<String, AddPicItemBean>();
		pics.put("add", new AddPicItemBean());
		PostMsgService.getInstance().initService(ctx);
		TestSupport.Recorder r = new TestSupport.Recorder();
		PostMsgService.getInstance().postMsg(r, thread, new PostDetailDataInfo(), null, pics, "");
		// What 9 is the success reply, with the new thread's tid as obj; 5 is the failure code,
		// and awaiting it too stops the wait from hanging on an error.
		return (String) r.await(9, 5).obj;
	}

	@Test
	public void aNewThreadShowsInItsForum() {
		login("xiaoming", "123456");
		// System.nanoTime makes the subject unique, so the match below cannot hit a thread left by
		// another run on the same server.
		String subject = "新帖 " + System.nanoTime();
		String tid = postThread(subject);

		TestSupport.Recorder list = new TestSupport.Recorder();
		PostService.getInstance().initService(ctx, "21");
		// Page "1" of forum 21 with an empty second argument; the new thread must already be on
		// this first page.
		PostService.getInstance().initData(list, "1", "");
		PostsDataBean data = (PostsDataBean) list.await(4, 5, 6, 7).obj;
		boolean found = false;
		for (Map<String, Object> row : data.getForumlist()) {
			PostsBean pb = (PostsBean) row.get("pb");
			// A row matches only when both tid and subject agree, and the |= keeps found true once
			// any row has matched.
			found |= tid.equals(pb.getTid()) && subject.equals(pb.getSubject());
		}
		assertTrue(found);
	}

	@Test
	public void aPictureUploadsInChunksAndIsServed() throws Exception {
		// a noisy picture, so that the upload copy takes several chunks
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// A fixed seed makes the noise, and so the PNG's size, the same on each run.
		Random random = new Random(1);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				// Opaque alpha with random RGB; noise resists PNG compression, so the file stays
				// large enough to need several chunks.
				bmp.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
			}
		}
		// mkdirs lets the picture be written even on a fresh SD-card directory.
		File dir = new File(FileManager.getTorvivexSDDirPath("/photo"));
		dir.mkdirs();
		File pic = new File(dir, "p.png");
		FileOutputStream out = new FileOutputStream(pic);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		AddPicItemBean item = new AddPicItemBean();
		item.setAddPic(true);
		item.setPicPath(pic.getPath());
		List<AddPicItemBean> queue = new ArrayList<AddPicItemBean>();
		queue.add(item);
		queue.add(new AddPicItemBean());
		final List<String> progress = new ArrayList<String>();
		// The listener records each progress value in order, and "error" on failure, so the last
		// entry shows how the upload ended.
		MulUploadPicService upload = new MulUploadPicService(ctx, queue, new UploadPicListener() {
			public void onUploadPicStart(AddPicItemBean b) {
			}

			public void onUploadPicProgress(AddPicItemBean b) {
				progress.add(b.getProgress());
			}

			public void onUploadPicResponse(AddPicItemBean b, UploadPicResponseBean r) {
			}

			public void onUploadPicComplete(AddPicItemBean b) {
				progress.add(b.getProgress());
			}

			public void onUploadPicError(AddPicItemBean b) {
				progress.add("error");
			}
		});
		// uploadPic returns true on success, and by then the item holds the path of the copy sent,
		// its upload status and the URL it is served at.
		assertTrue(upload.uploadPic());
		byte[] sent = read(new FileInputStream(item.getUploadPath()));
		// A copy longer than BUF_SIZE cannot go in one chunk; together with more than one progress
		// entry ending at 100%, this shows the upload was split.
		assertTrue(sent.length > MulUploadPicService.BUF_SIZE);
		assertTrue(progress.size() > 1);
		assertEquals("100%", progress.get(progress.size() - 1));
		assertEquals(1, item.getUploadStatus());
		// The bytes served must equal the copy at getUploadPath, not the original PNG, because the
		// copy is what was sent.
		assertArrayEquals(sent, read(new URL(item.getImgUrl()).openStream()));
	}

	/**
	 * Reads the stream to its end in 4096-byte steps, then closes it.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
	}

	@Test
	public void aFavouriteThreadIsListed() {
		// A second user logs in, so the favourite and the list below belong to that user.
		login("lily", "lily2024");
		String tid = postThread("收藏 " + System.nanoTime());
		PostFavoriteService.getInstance().initService(ctx);
		TestSupport.Recorder r = new TestSupport.Recorder();
		PostFavoriteService.getInstance().postFavoriteThread(r, tid);
		// Code 16 is awaited too, so that reply ends the wait, but only 4 passes.
		assertEquals(4, r.await(4, 5, 6, 7, 16).what);

		TestSupport.Recorder list = new TestSupport.Recorder();
		new MyFavService(ctx).getFav(list, "1", TorvivexConfig.getReqPath("myFavThreadPath"));
		FavDataBean favs = (FavDataBean) list.await(4, 5, 6, 7, 8, 16).obj;
		boolean found = false;
		for (FavsBean f : favs.getData()) {
			found |= tid.equals(f.getTid());
		}
		assertTrue(found);
	}
}
