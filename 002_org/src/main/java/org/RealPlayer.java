/*
 * Connects one real player to a server over UDP and exchanges XML-tagged messages with it.
 * Construction runs init, which opens a connected datagram socket with a receive timeout, sends a
 * connect tag built from the nickname and ids, reads two replies and then confirms with a
 * connect-true message. Afterwards send and receive reuse the single send and receive packet
 * objects set up in initSocket. The command builders return velocity or kick tags for the caller
 * to pass to send.
 */
package org;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.util.xml.element.TagElement;
import org.util.xml.io.XMLConfigManager;
import org.util.xml.io.XMLIO;
import org.welritro.VirtualEcoBe;

/**
 * A class for players of real team including roboCup game.
 */
public
class RealPlayer
{
    private VirtualEcoBe connected_virtual_player_;
    private int rcid_;
    private int vtid_;
    private int port_;
    private String nickname_;

    private XMLConfigManager config_;
    /**
     * The target address is fixed in initSocket; each send only swaps the packet's data.
     */
    private DatagramPacket send_packet_;
    /**
     * Backed by a 4096-byte buffer, so a longer datagram is truncated by the socket.
     */
    private DatagramPacket receive_packet_;
    private DatagramSocket socket_;

    /**
     * construct from a player tag holding nickname, rc_id and vt_id.
     */
    public
    RealPlayer( String ip, int port, int timeout, TagElement tag ) throws Exception
    {
        init( ip, port, timeout, tag );
    }

    public
    RealPlayer( String ip, int port, int timeout, String nickname, int rcid, int vtid ) throws Exception
    {
        init( ip, port, timeout, nickname, rcid, vtid );
    }

    public
    String getID()
    {
        // For example, rcid 3 and vtid 7 give "3:7".
        return rcid_ + ":" + vtid_;
    }

    public
    String getNickName()
    {
        return nickname_;
    }

    public
    int getPort()
    {
        return port_;
    }

    public
    VirtualEcoBe getConnectedVirtualPlayer()
    {
        return connected_virtual_player_;
    }

    public
    void init( String ip, int port, int timeout, TagElement tag ) throws Exception
    {
        String nickname = tag.getChildValue( "nickname" );
        // A non-numeric id makes parseInt throw before any socket is opened.
        int rcid = Integer.parseInt( tag.getChildValue( "rc_id" ) );
        int vtid = Integer.parseInt( tag.getChildValue( "vt_id" ) );
        init( ip, port, timeout, nickname, rcid, vtid );
    }

    public
    void init( String ip, int port, int timeout, String nickname, int rcid, int vtid ) throws Exception
    {
        try
        {
            // The order matters: the socket must exist before the connect tag is sent, and the two
            // replies are read before the confirmation goes out.
            initSocket( ip, port, timeout, nickname, rcid, vtid );
            TagElement tag = createFirstMessage();
            send( tag );
            // Both replies are read and discarded. Each read waits at most timeout milliseconds (0
            // waits forever), and a timeout throws into the catch below.
            receive();
            receive();
            send( "<connect>true</connect>" );
        }
        catch( Exception e )
        {
            // A timed-out or refused handshake reaches the constructor's caller, and the socket
            // is released.
            if( socket_ != null ) socket_.close();
            throw e;
        }
    }

    public
    void initSocket( String ip, int port, int timeout, String nickname, int rcid, int vtid ) throws Exception
    {
        try
        {
            nickname_ = nickname;
            rcid_ = rcid;
            vtid_ = vtid;
            port_ = port;

            InetSocketAddress address = new InetSocketAddress( ip, port );

            // Empty placeholder data; send replaces it before every transmission.
            send_packet_ = new DatagramPacket(new byte[0], 0, address );
            byte[] receive_buf = new byte[4096];
            receive_packet_ = new DatagramPacket( receive_buf, receive_buf.length );

            socket_ = new DatagramSocket();
            // A connected socket only accepts datagrams from this address, so receive ignores
            // other senders.
            socket_.connect( address );
            socket_.setSoTimeout( timeout );
        }
        catch( Exception e )
        {
            // Printed and rethrown so init's catch can still close the socket.
            e.printStackTrace();
            throw e;
        }
    }

    public
    TagElement createVelocitiesMessage( double right, double left ) throws Exception
    {
        // Values become decimal strings, e.g. 0.5 becomes "0.5", nested as
        // command/wheel_velocities/right and left.
        TagElement wheel_velocities = new TagElement( "wheel_velocities" );
        wheel_velocities.setChildren(
                              new TagElement( "right", String.valueOf( right ) ),
                              new TagElement( "left",  String.valueOf( left  ) ) );

        TagElement command = new TagElement( "command" );
        command.setChildren( wheel_velocities );
        return command;
    }

    public
    TagElement createKickMessage( double angle, double force ) throws Exception
    {
        TagElement kick = new TagElement( "kick" );
        kick.setChildren(
                          new TagElement( "angle", String.valueOf( angle ) ),
                          new TagElement( "force", String.valueOf( force ) ) );

        TagElement command = new TagElement( "command" );
        command.setChildren( kick );
        return command;
    }

    public
    TagElement createFirstMessage() throws Exception
    {
        // set message
        TagElement message = new TagElement( "connect" );
        // The ids are sent as decimal strings, matching the form init parses from a player tag.
        message.setChildren(
            new TagElement( "type", "Client" ),
            new TagElement( "protocol_version", "1.0" ),
            new TagElement( "nickname", nickname_ ),
            new TagElement( "rc_id", String.valueOf( rcid_ ) ),
            new TagElement( "vt_id", String.valueOf( vtid_ ) ) );
        return message;
    }

    public
    void send( TagElement tag ) throws Exception
    {
        send( tag.toString() );
    }

    public
    void send( String message ) throws Exception
    {
        // Encoded with the platform default charset, the same one receive uses to decode.
        byte[] write_buf = message.getBytes();
        send_packet_.setData( write_buf );
        socket_.send( send_packet_ );
    }

    public
    TagElement receiveTag() throws Exception
    {
        // Parses exactly one datagram as one XML element.
        return XMLIO.read( new StringBuffer( receive() ) );
    }

    public
    String receive() throws Exception
    {
        socket_.receive( receive_packet_ );
        // Decodes only the bytes of this datagram, not the whole buffer.
        return new String( receive_packet_.getData(), 0, receive_packet_.getLength() );
    }

    public static void alert( Object message )
    {
        // Prints the message's string form to standard output.
        System.out.println( message );
    }

}
