package com.drarora.desktop;

import com.badlogic.gdx.Gdx;
import com.briradex.engine.ActionResolver;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.AssetUploader;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The desktop's part: pictures are chosen with a file chooser. The app store's rating page has no
 * desktop counterpart, so startRate is a stand-in that only logs the request.
 */
public class DesktopActionResolver implements ActionResolver {

	@Override
	public void setCursorPositionFromTouch(int cursor) {
		// the desktop field draws its own cursor; there is no native text view to move
		SmartLog.log("DesktopActionResolver setCursorPositionFromTouch() " + cursor, SmartLog.LogFocus.UI);
	}

	@Override
	public void startRate() {
		SmartLog.log("DesktopActionResolver startRate(): rating requested (the app store stand-in only logs it)", SmartLog.LogFocus.UI);
	}

	@Override
	public void pickPicture(AssetCacher.PhotoType type, AssetUploader uploader) {
		// The chooser runs on the Swing event thread, not the render thread.
		SwingUtilities.invokeLater(() -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Attach Picture");
			chooser.setFileFilter(new FileNameExtensionFilter("Pictures", "png", "jpg", "jpeg", "bmp"));
			// A cancelled dialog calls nothing back.
			if(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = chooser.getSelectedFile();
			try {
				byte[] bytes = Files.readAllBytes(file.toPath());
				// Hands the bytes back to the render thread, so onPicturePicked runs there.
				Gdx.app.postRunnable(() -> uploader.onPicturePicked(type, bytes));
			} catch(Exception e) {
				SmartLog.logError("DesktopActionResolver pickPicture() " + file, e);
			}
		});
	}
}
