/*
 * Holds one player's id, nickname, location and orientation. Id and nickname are fixed at
 * construction, while location and orientation can be replaced through their setters.
 */
package org.welterex;

import org.util.Vector;

public class AgentState {
	
	private static String test = "test";
	
	private int id_;
	
	private String nickname_;
	
	private Vector location_;
	
	private Vector orientation_;
	
	public AgentState(int id, String nickname, Vector location, Vector orientation)
	{
		id_ = id;
		nickname_ = nickname;
		// The vectors are stored as the given references, so later changes to those objects show
		// through the getters.
		location_ = location;
		orientation_ = orientation;
	}

	public int getID()
	{
		return id_;
	}
	
	public String getNickname()
	{
		return nickname_;
	}
	
	public void setLocation(Vector location)
	{
		location_ = location;
	}
	
	public Vector getLocation()
	{
		return location_;
	}
	
	public void setOrientation(Vector orientation)
	{
		orientation_ = orientation;
	}
	
	public Vector getOrientation()
	{
		return orientation_;
	}
}
