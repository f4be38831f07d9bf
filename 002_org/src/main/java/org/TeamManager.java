/*
 * Starts an optional dummy server and one connecting player per configured entry, then keeps three
 * shared lists: the connected players, the listeners told about them, and the log writers that
 * alert messages go to. Player threads call addPlayer as each connection is built. addPlayer logs
 * the arrival and passes the player to every listener. All methods that touch the lists are
 * synchronized on this object, so a listener added while players arrive gets each player exactly
 * once, either replayed when it is added or fired later from addPlayer.
 */
package org;

import java.io.BufferedWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;

import org.server.DummyServer;
import org.welritro.VirtualEcoBe;
import org.util.xml.element.TagElement;
import org.util.xml.io.XMLConfigManager;

public class TeamManager
{

	private ArrayList<TeamManagerListener>	listener_list_		= new ArrayList<TeamManagerListener>();

	private ArrayList<RealPlayer>			real_player_list_	= new ArrayList<RealPlayer>();

	private ArrayList<BufferedWriter>		log_writer_list_	= new ArrayList<BufferedWriter>();

	// writers as passed in, index-aligned with log_writer_list_
	private ArrayList<Writer>				raw_writer_list_	= new ArrayList<Writer>();
	
	private XMLConfigManager				config_;
	
	private DatagramPacket					packet_;
	
	private DatagramSocket					socket_;
	
	private byte[]							receive_buf_;
	
	public TeamManager(XMLConfigManager config) throws Exception
	{
		this.init(config);
	}
	
	public void init(XMLConfigManager config) throws Exception
	{
		this.config_ = config;
		// The dummy server launches unless the config sets dummyserver/launch to false. If it
		// fails, the error is only printed and player setup goes on. It runs on this thread, so its
		// sockets are bound before the players connect; start() returns after starting its threads.
		if(config_.getBoolean("dummyserver/launch", true)){
			new Thread(new Runnable(){
				public void run() 
				{
					try
					{
						DummyServer server = new DummyServer(config_);
						server.start();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}).run();
		}
		
		// Each player entry gets its own thread, so connections are built in parallel and
		// addPlayer runs in whatever order they finish. A connection that fails is printed, and
		// that player is never added.
		TagElement[] player_info_list = this.config_.getTag("player_list").getTagChildren("player");
		for(int i=0; i<player_info_list.length; i++)
		{
			final TagElement player_info = player_info_list[i];
			new Thread(new Runnable(){
				public void run() 
				{
					try
					{
						// These settings are read inside each thread, with defaults localhost,
						// 3130 and 1000, so every player connects to the same server.
						String ip = config_.getValue("server/ip", "localhost");
						int port = config_.getInt("server/port", 3130);
						int timeout = config_.getInt("server/timeout", 1000);
						RealPlayer rp = new RealPlayer(ip, port, timeout, player_info);
						addPlayer(rp);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Replays the current players before adding the listener to the list. Because addPlayer needs
	 * the same lock, no player can arrive in between, so none is missed or delivered twice.
	 */
	public synchronized void addTeamManagerListener(TeamManagerListener listener)
	{
		for(int i=0; i<real_player_list_.size(); i++)
		{
			listener.addPlayer(real_player_list_.get(i));
		}
		listener_list_.add(listener);
		System.out.println("add listener");
	}

	public synchronized void removeTeamManagerListener(TeamManagerListener listener)
	{
		listener_list_.remove(listener);
	}

	public synchronized void addPlayer(RealPlayer real)
	{
		real_player_list_.add(real);
		fireAddedPlayer(real);
	}

	/**
	 * Only called from the synchronized addPlayer, so it runs under the same lock, and other
	 * threads wait while the listeners handle the new player.
	 */
	private void fireAddedPlayer(RealPlayer real)
	{
		System.out.println("fire added player");
		this.alert("connection detected: " + real.getID());
		for(int i = 0; i < listener_list_.size(); i++)
			listener_list_.get(i).addPlayer(real);
	}

	public synchronized void fireConnected(RealPlayer real, VirtualEcoBe virtual)
	{
		for(int i = 0; i < listener_list_.size(); i++)
		{
			listener_list_.get(i).connected(real, virtual);
		}
	}

	public synchronized void disconnected(RealPlayer real, VirtualEcoBe virtual)
	{
		for(int i = 0; i < listener_list_.size(); i++)
		{
			listener_list_.get(i).disconnected(real, virtual);
		}
	}

	public synchronized void addLogWriter(Writer log_writer)
	{
		raw_writer_list_.add(log_writer);
		log_writer_list_.add(new BufferedWriter(log_writer));
		// Players added while there was no writer are logged to the first one, as they are
		// replayed to a new listener.
		if(log_writer_list_.size() == 1)
			for(int i = 0; i < real_player_list_.size(); i++)
				alert("connection detected: " + real_player_list_.get(i).getID());
	}

	/**
	 * The caller's own Writer is looked up in the raw list, and its index picks the matching
	 * BufferedWriter; an unknown writer changes nothing. Since alert flushes after every message,
	 * dropping the wrapper loses no buffered text.
	 */
	public synchronized void removeLogWriter(Writer log_writer)
	{
		int index = raw_writer_list_.indexOf(log_writer);
		if(index >= 0)
		{
			raw_writer_list_.remove(index);
			log_writer_list_.remove(index);
		}
	}

	/**
	 * A writer that throws is reported and skipped, so the message still reaches the other
	 * writers. With no writers, nothing is written.
	 */
	public synchronized void alert(Object message)
	{
		for(int i = 0; i < log_writer_list_.size(); i++)
		{
			try
			{
				BufferedWriter bw = log_writer_list_.get(i);
				bw.write(message.toString());
				bw.newLine();
				bw.flush();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
