/*
 * Stub: a small working replacement for the message server's client, which can't be had here. It
 * sends the message over a socket as a serialized object and reads back the server's answer.
 */
package com.meltelix.messageserver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class MessageServerAPI
{
	/**
	 * Sends the message to the message server at host:port and returns its answer.
	 */
	public static EnMessage sendMessage(EnMessage message, String host, int port)
			throws IOException, ClassNotFoundException
	{
		try (Socket socket = new Socket(host, port))
		{
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(message);
			out.flush();
			return (EnMessage) new ObjectInputStream(socket.getInputStream()).readObject();
		}
	}
}
