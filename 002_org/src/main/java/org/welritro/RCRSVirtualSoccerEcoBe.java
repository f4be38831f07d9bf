/*
 * A virtual robot driven over UDP. Each received datagram refreshes the last-seen time and remote
 * address, and its XML body is parsed into a pending command: kick with angle and force, or
 * wheel_velocities with left and right. Other code reads the command through getCommandType and
 * getCommandArgs. isConnected reports whether a packet arrived within the last second. setClient
 * must run before createPacket(String), because it creates the reusable outgoing packet addressed
 * to the client.
 */
package org.welritro;

import java.awt.geom.Point2D;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;

import org.util.xml.element.TagElement;
import org.util.xml.io.XMLIO;

public class RCRSVirtualSoccerEcoBe extends VirtualEcoBe
{
    private Point2D.Double location_;
    private InetSocketAddress remote_address_;

    /**
     * -1 means no packet or client has been seen yet.
     */
    private long last_received_time_ = -1;
    private long timeout_length_ = 1000; // 1[sec]

    private DatagramPacket packet_;

    private String team_name_;

    private String command_type_;
    private double[] command_args_;
    private long command_time_;

    public RCRSVirtualSoccerEcoBe(int id)
    {
        super(id);
    }

    public InetSocketAddress getRemoteAddress()
    {
        return remote_address_;
    }

    public void setTeamName(String team_name)
    {
        team_name_ = team_name;
    }

    public String getTeamName()
    {
        return team_name_;
    }

    public void setClient(InetSocketAddress remote_address) throws Exception
    {
        System.out.println("set client: "+remote_address);
        if (remote_address_ != null)
        {
            System.out.println("chenged new connection: "+remote_address);
        }
        last_received_time_ = System.currentTimeMillis();
        packet_ = new DatagramPacket(new byte[]{}, 0, remote_address);
        remote_address_ = remote_address;
    }

    public boolean isConnected()
    {
        if (last_received_time_ == -1) return false;
        long now = System.currentTimeMillis();
        // The test is strictly less than the timeout, so contact exactly 1000 ms old counts as
        // disconnected.
        if (now - last_received_time_ < timeout_length_)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void update(DatagramPacket packet)
    {
        // Time and address are refreshed before parsing, so even a malformed packet keeps the
        // robot connected and moves the reply address.
        last_received_time_ = System.currentTimeMillis();
        remote_address_ = (InetSocketAddress)packet.getSocketAddress();
        String message = new String(packet.getData(), packet.getOffset(), packet.getLength());
        TagElement tag = null;
        try
        {
            tag = XMLIO.read(new StringBuffer(message));
            // A connect message only counts as contact and sets no command.
            if (tag.getKey().equals("connect"))
            {
                return;
            }
            // Only the first child element is read, and unknown keys leave the previous command in
            // place.
            TagElement command = tag.getTagChildren()[0];
            if (command.getKey().equals("kick"))
            {
                setCommand("kick", getDouble(command, "angle"), getDouble(command, "force"));
            }
            else if (command.getKey().equals("wheel_velocities"))
            {
                setCommand("wheel_velocities", getDouble(command, "left"), getDouble(command, "right"));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // tag is still null here when XMLIO.read itself failed.
            System.err.println("cannot parse: "+tag);
        }
    }

    public String getCommandType()
    {
        return command_type_;
    }

    public double[] getCommandArgs()
    {
        return command_args_;
    }

    /**
     * Replaces any earlier command; the argument array is stored as passed.
     */
    public void setCommand(String type, double... args)
    {
        command_time_ = System.currentTimeMillis();
        command_type_ = type;
        command_args_ = args;
    }

    public double getDouble(TagElement tag, String key)
    {
        // A missing or non-numeric value throws, and update catches it, so no command is set.
        return Double.parseDouble(tag.getChildValue(key));
    }

    public String createPacket()
    {
        return null;
    }

    public DatagramPacket createPacket(String message)
    {
        // getBytes uses the platform default charset. The same packet object is reused, so each
        // returned packet must be sent before the next call replaces its data.
        byte[] send_buf = message.getBytes();
        packet_.setData(send_buf);
        return packet_;
    }
}
