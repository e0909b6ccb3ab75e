/*
 * Stand-in for the message server, the SMS gateway that sends to phones, which can't be had here.
 * It listens on the port given to it, prints each SMS it gets (number, sender, text) instead of
 * sending it, and answers with a success code.
 */
package com.meltelix.messageserver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class StandInMessageServer
{
	/**
	 * The success code of every answer.
	 */
	public static final int SUCCESS = 0;

	public static void main(String[] args) throws IOException
	{
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("Stand-in message server listening on port " + server.getLocalPort());
		while (true)
		{
			try
			{
				serve(server);
			}
			catch (Exception e)
			{
				System.out.println("Could not take a message: " + e);
			}
		}
	}

	/**
	 * Takes one message from the next connection, prints its SMS and answers with SUCCESS.
	 */
	public static EnMessage serve(ServerSocket server) throws IOException, ClassNotFoundException
	{
		try (Socket socket = server.accept())
		{
			EnMessage message = (EnMessage) new ObjectInputStream(socket.getInputStream()).readObject();
			SMSMessage sms = message.getSMSMessage();
			System.out.println("SMS to " + sms.getRcpPhone().getNumber() + " from " + sms.getFrom() + ": "
					+ sms.getBody());
			message.setSuccessCode(SUCCESS);
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(message);
			out.flush();
			return message;
		}
	}
}
