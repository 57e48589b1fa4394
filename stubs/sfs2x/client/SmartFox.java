// Stand-in for the SmartFoxServer 2X Java client's SmartFox (not served by Maven Central): talks to the in-process standin.GameServer.
package sfs2x.client;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.IRequest;
import standin.GameServer;

public class SmartFox {
	private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();
	private volatile GameServer.Session session;
	private volatile boolean connected;
	private volatile User mySelf;
	private volatile List<Room> roomList = List.of();
	private volatile Room lastJoinedRoom;

	public SmartFox() {
	}

	public void addEventListener(String eventType, IEventListener listener) {
		listeners.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	/** Ignored while a connection is open or opening; the CONNECTION event comes later, on the server's thread. */
	public synchronized void connect(String host, int port) {
		GameServer server = GameServer.get();
		if (session != null)
			return;
		boolean ok;
		try {
			ok = host != null && port == server.getPort() && InetAddress.getByName(host).isLoopbackAddress();
		} catch (Exception e) {
			ok = false;
		}
		if (ok)
			session = server.open(this::receive);
		else
			server.post(() -> receive(new SFSEvent(SFSEvent.CONNECTION, Map.of("success", false))));
	}

	public boolean isConnected() {
		return connected;
	}

	public void send(IRequest request) {
		GameServer.Session s = session;
		if (s != null && request != null)
			GameServer.get().request(s, request);
	}

	public User getMySelf() {
		return mySelf;
	}

	public List<Room> getRoomList() {
		return roomList;
	}

	public Room getLastJoinedRoom() {
		return lastJoinedRoom;
	}

	/** CONNECTION_LOST {"reason": "manual"} follows on the server's thread. */
	public void disconnect() {
		GameServer.Session s = session;
		if (s == null)
			return;
		session = null;
		connected = false;
		GameServer.get().close(s);
	}

	private void receive(BaseEvent e) {
		Map<String, Object> a = e.getArguments();
		switch (e.getType()) {
			case SFSEvent.CONNECTION -> {
				// waits for connect() to have kept its session, so a log-in sent from here goes out
				synchronized (this) {
					connected = Boolean.TRUE.equals(a.get("success"));
				}
			}
			case SFSEvent.LOGIN -> {
				mySelf = (User) a.get("user");
				roomList = GameServer.get().getRooms();
			}
			case SFSEvent.ROOM_JOIN -> lastJoinedRoom = (Room) a.get("room");
			case SFSEvent.CONNECTION_LOST -> {
				connected = false;
				mySelf = null;
				roomList = List.of();
				lastJoinedRoom = null;
			}
			default -> {
			}
		}
		for (IEventListener l : listeners.getOrDefault(e.getType(), List.of())) {
			try {
				l.dispatch(e);
			} catch (RuntimeException x) {
				x.printStackTrace();
			}
		}
	}
}
