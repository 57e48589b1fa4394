package com.drarora.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.drarora.ChatGame;

/**
 * The desktop start: one window, its size from the settings chat.width and chat.height.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Chat Board");
		// System properties such as -Dchat.width=1600; a missing or non-numeric value falls back
		// to 1280x720.
		config.setWindowedMode(Integer.getInteger("chat.width", 1280), Integer.getInteger("chat.height", 720));
		config.setForegroundFPS(60);
		new Lwjgl3Application(new ChatGame(new DesktopActionResolver()), config);
	}
}
