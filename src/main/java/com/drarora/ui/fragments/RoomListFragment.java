/*
 * Shows the room manager's groups and rooms as a column of buttons inside the popup's bounds.
 * loadRooms flattens the groups into two pairs of parallel lists: one board button per group, and
 * one button per room in group-then-room order. layout walks that same order to place the buttons,
 * so index i links a button to its room or group. render rebuilds each room label with its live
 * user count every frame, and updateInput acts on the first button hit.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.State;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's rooms by group, with their user counts; a tap joins a room. Each group's Board
 * button opens that group's wall.
 */
public class RoomListFragment extends PopupFragmentBase {

	Button close;
	/**
	 * Parallel to rooms: roomButtons.get(i) is the button for rooms.get(i), both in
	 * group-then-room order.
	 */
	List<Button> roomButtons;
	List<RoomCG> rooms;
	/**
	 * Parallel to groups in the same way, with one board button per group.
	 */
	List<Button> boardButtons;
	List<RoomGroupCG> groups;

	public RoomListFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
		roomButtons = new ArrayList<Button>();
		rooms = new ArrayList<RoomCG>();
		boardButtons = new ArrayList<Button>();
		groups = new ArrayList<RoomGroupCG>();
	}

	@Override
	public void init() {
		super.init();

		close = newCloseButton();

		setBanner("Rooms", Colors.get("banner"));
	}

	/**
	 * Builds one button per room and one board button per group from the room manager.
	 */
	public void loadRooms() {
		// All four lists are cleared together, so a reload rebuilds the pairs instead of appending
		// to them and each index stays aligned.
		roomButtons.clear();
		rooms.clear();
		boardButtons.clear();
		groups.clear();
		for(RoomGroupCG group : engine.roomManager.roomGroups.values()) {
			groups.add(group);
			// The rectangle here is only a placeholder; layout gives every button its real bounds.
			Button board = new Button(engine, 0f, 0f, 1f, 1f, false);
			board.setTexture(engine.game.assetProvider.buttonShaded);
			board.setColor(Color.valueOf("f340aa"));
			board.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
			board.setTextAlignment(Align.center);
			// Board labels are fixed here, while room labels are rebuilt in render.
			board.setLabel(group.getName() + " Board");
			board.setSound(engine.game.assetProvider.buttonSound);
			boardButtons.add(board);
			for(RoomCG room : group.rooms) {
				rooms.add(room);
				Button button = new Button(engine, 0f, 0f, 1f, 1f, false);
				button.setTexture(engine.game.assetProvider.buttonShaded);
				button.setColor(Color.valueOf("27abc7"));
				button.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
				button.setTextAlignment(Align.center);
				button.setSound(engine.game.assetProvider.buttonSound);
				roomButtons.add(button);
			}
		}
		// A closed popup is laid out by open, so only a visible one needs placing now.
		if(isOpen) {
			layout();
		}
	}

	@Override
	public void open(boolean reopen) {
		super.open(reopen);
		if(engine.landscape) {
			// Landscape uses a centred column half the screen wide; at 1280x720 the bounds are x
			// 320, y 57.6, width 640 and height 604.8.
			currentBounds.set(engine.width * 0.25f, engine.height * 0.08f, engine.width * 0.5f, engine.height * 0.84f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.15f, engine.width * 0.9f, engine.height * 0.7f);
		}
		layout();
	}

	/**
	 * Each group is a row with its board button, followed by one row per room.
	 */
	void layout() {
		float buttonSize = engine.mindim * 0.078f;
		placeCloseButton(close);
		sizeBanner();
		// Rows share the height left under the header, capped at 9% of mindim; Math.max keeps an
		// empty list from dividing by zero. With mindim 720, height 604.8, 2 groups and 8 rooms:
		// (604.8 - 84.24) / 10 = 52.06, which is below the 64.8 cap.
		float rowHeight = Math.min(engine.mindim * 0.09f, (currentBounds.height - buttonSize * 1.5f) / Math.max(1, rooms.size() + groups.size()));
		// y starts under the banner band and is lowered before each row, so it always holds the
		// current row's bottom edge.
		float y = currentBounds.y + currentBounds.height - buttonSize * 1.3f;
		int roomIndex = 0;
		for(int g = 0; g < groups.size(); g++) {
			y -= rowHeight;
			boardButtons.get(g).set(currentBounds.x + currentBounds.width * 0.5f, y + rowHeight * 0.1f, currentBounds.width * 0.45f, rowHeight * 0.8f, false);
			for(int r = 0; r < groups.get(g).rooms.size(); r++) {
				y -= rowHeight;
				// roomIndex runs in the same order as loadRooms, so each group's room count must
				// still match what loadRooms saw.
				roomButtons.get(roomIndex++).set(currentBounds.x + currentBounds.width * 0.1f, y + rowHeight * 0.1f, currentBounds.width * 0.8f, rowHeight * 0.8f, false);
			}
		}
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		close.render(batch, delta);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
		for(int g = 0; g < groups.size(); g++) {
			Button board = boardButtons.get(g);
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			// The group name sits left of its board button on the same row, at 70% of the button's
			// height.
			engine.game.assetProvider.fontMain.draw(batch, groups.get(g).getName(), currentBounds.x + currentBounds.width * 0.05f,
					board.bounds.y + board.bounds.height * 0.7f);
			board.render(batch, delta);
			board.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleSmall);
		}
		for(int i = 0; i < roomButtons.size(); i++) {
			RoomCG room = rooms.get(i);
			Button button = roomButtons.get(i);
			// Rebuilt every frame so the user count and the capacity stay current.
			button.setLabel(room.getName() + "  " + room.getUserCount(true) + "/" + room.getRoomSfs().getCapacity());
			button.render(batch, delta);
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			button.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
		}
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// Each branch returns after acting, so at most one button takes effect per frame, and
		// close is checked first.
		if(close.checkInputWide()) {
			close();
			return;
		}
		for(int i = 0; i < roomButtons.size(); i++) {
			if(roomButtons.get(i).checkInput()) {
				engine.netManager.joinRoom(rooms.get(i));
				close();
				return;
			}
		}
		for(int g = 0; g < boardButtons.size(); g++) {
			if(boardButtons.get(g).checkInput()) {
				// The focus group is set before the wall is opened and its fragment shown; then
				// the engine state switches to WALL and this popup closes.
				engine.wallManager.setFocusRoomGroup(groups.get(g));
				engine.wallManager.onWallOpened();
				engine.game.openFragment(EngineController.FragmentStateType.WALL, true);
				engine.state.stateType = State.StateType.WALL;
				close();
				return;
			}
		}
	}
}
