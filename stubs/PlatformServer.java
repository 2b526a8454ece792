import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;

/**
 * Plain stand-in for the vehicle platform (java stubs/PlatformServer.java PORT): accepts the service's link,
 * prints each line received and sends each line typed on standard input, followed by "\r\n".
 */
public class PlatformServer {

	static volatile OutputStream link;

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept(); Scanner in = new Scanner(socket.getInputStream(), "UTF-8")) {
					System.out.println("connected: " + socket);
					link = socket.getOutputStream();
					while (in.hasNextLine())
						System.out.println("received: " + in.nextLine());
				} catch (IOException e) {
					System.out.println(e);
				}
				System.out.println("link closed");
			}
		}).start();
		Scanner stdin = new Scanner(System.in, "UTF-8");
		while (stdin.hasNextLine()) {
			try {
				link.write((stdin.nextLine() + "\r\n").getBytes("UTF-8"));
			} catch (Exception e) {
				System.out.println("not sent: " + e);
			}
		}
	}
}
