package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

/**
 * Part of the server stand-in: the RPC host answers plain and TLS connections on one port, as one
 * host name serves both http:// and https:// (DtokenThread posts to https://RPC_HOST). Each
 * connection on the shared port is relayed to the HTTPS server when it opens with a TLS handshake
 * record, else to the HTTP server.
 */
final class SharedPort {

	private static final int TLS_HANDSHAKE = 0x16;

	private final ServerSocket socket;
	/** the relayed connections, closed with the port as a stopped server closes its own */
	private final java.util.Set<Socket> open = java.util.concurrent.ConcurrentHashMap.newKeySet();

	SharedPort(InetAddress lo, int port, int httpPort, int httpsPort, ExecutorService pool) throws IOException {
		socket = new ServerSocket(port, 50, lo);
		pool.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					open.add(client);
					pool.execute(() -> relay(client, lo, httpPort, httpsPort, pool));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	void close() throws IOException {
		socket.close();
		for (Socket s : open) {
			s.close();
		}
	}

	private void relay(Socket client, InetAddress lo, int httpPort, int httpsPort, ExecutorService pool) {
		Socket server = null;
		try {
			PushbackInputStream in = new PushbackInputStream(client.getInputStream(), 1);
			int first = in.read();
			if (first >= 0) {
				in.unread(first);
				server = new Socket(lo, first == TLS_HANDSHAKE ? httpsPort : httpPort);
				open.add(server);
				Socket to = server;
				pool.execute(() -> pipe(in, to));
				pipe(server.getInputStream(), client);
			}
		} catch (IOException e) {
			// the connection ended
		} finally {
			for (Socket s : new Socket[] { client, server }) {
				if (s == null) continue;
				open.remove(s);
				try {
					s.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}
	}

	/** copies until the end of the stream, then ends the other side's output */
	private static void pipe(InputStream from, Socket to) {
		byte[] buf = new byte[8192];
		try {
			OutputStream out = to.getOutputStream();
			for (int n; (n = from.read(buf)) >= 0;) {
				out.write(buf, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// the connection ended
		}
	}
}
