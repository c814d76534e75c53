/*
 * Starts the stand-in of ALOE's FlorWebService (see FlorWebService) with Axis 1.4's SimpleAxisServer at
 * http://localhost:<port>/axis/services/FlorWebService (port 8081 unless the first argument names another).
 */
package de.dfki.km.aloe.stub;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

public class AloeServer {

  public static SimpleAxisServer start(int port) throws Exception {
    SimpleAxisServer server = new SimpleAxisServer();
    server.setMyConfig(new FileProvider(AloeServer.class.getResourceAsStream("aloe-server.wsdd")));
    server.setServerSocket(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
    server.start(true);
    return server;
  }

  public static void main(String[] args) throws Exception {
    start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
    System.out.println("ALOE stand-in running; stop it with Ctrl-C");
    Thread.currentThread().join();
  }
}
