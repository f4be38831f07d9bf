/*
 * Holds one agent's view of a match, refreshed from an XML world element. update parses time,
 * agent info, play mode, score, ball, team mates, opponents and named field flags into fields, and
 * the accessors return what the latest update stored. The team given to the constructor decides
 * which flags the my/opponent methods return, nearestAgent combines two linear distance searches
 * over the agent arrays, and getX and getY project a vector onto axes spanned by the field
 * corners. Until the first update the agent arrays and every stored vector are null.
 */
package org.welterex;

import org.util.Vector;
import org.util.xml.element.TagElement;

public class WorldData {
    
    private double             time_;
    private int                agent_id_;
    private String             nickname_;
    private String             status_;
    private int                max_agent_;
    
    private String             play_mode_;
    
    private int                yellow_score_;
    private int                blue_score_;
    
    private Vector             ball_;
    
    private AgentState         team_mate_list_[];
    private AgentState         opponent_list_[];
    
    private Vector             top_left_pole_;
    private Vector             bottom_left_pole_;
    private Vector             top_right_pole_;
    private Vector             bottom_right_pole_;
    
    private Vector             top_left_corner_;
    private Vector             bottom_left_corner_;
    private Vector             top_right_corner_;
    private Vector             bottom_right_corner_;
    
    private Vector             top_left_goal_;
    private Vector             bottom_left_goal_;
    private Vector             top_right_goal_;
    private Vector             bottom_right_goal_;
    
    private Vector             top_left_small_area_;
    private Vector             bottom_left_small_area_;
    private Vector             top_right_small_area_;
    private Vector             bottom_right_small_area_;
    
    private Vector             middle_center_;
    private Vector             top_center_;
    private Vector             bottom_center_;
    
    private String             team_name_;
    private boolean            is_blue_;
    
    public WorldData( String team ) {
        setTeam( team );
        // Only the exact string blue selects the blue side, and a null team throws
        // NullPointerException here; setTeam later changes the name but not this flag.
        is_blue_ = team.equals( "blue" );
    }

    public void setTeam( String team_name ) {
        this.team_name_ = team_name;
    }

    public String getTeam() {
        return team_name_;
    }
    
    /*
     * my/opponent
     */

    public Vector myGoalPoleRight() {
        // A blue team's own goal poles are the left ones, with top_left as its right pole; any
        // other team's are the right ones, with bottom_right as its right pole.
        if ( is_blue_ ) {
            return top_left_pole_;
        } else  {
            return bottom_right_pole_;
        }
    }

    public Vector myGoalPoleLeft() {
        if ( is_blue_ ) {
            return bottom_left_pole_;
        } else  {
            return top_right_pole_;
        }
    }
    
    public Vector myCornerPoleRight() {
        // Corners follow the same sides as the poles: left corners for blue, right corners
        // otherwise.
        if ( is_blue_ ) {
            return top_left_corner_;
        } else  {
            return bottom_right_corner_;
        }
    }

    public Vector myCornerPoleLeft() {
        if ( is_blue_ ) {
            return bottom_left_corner_;
        } else  {
            return top_right_corner_;
        }
    }

    public Vector opponentGoalPoleRight() {
        // Opponent poles take the side opposite to the my methods: right poles for blue, left
        // poles otherwise.
        if ( is_blue_ ) {
            return top_right_pole_;
        } else  {
            return bottom_left_pole_;
        }
    }

    public Vector opponentGoalPoleLeft() {
        if ( is_blue_ ) {
            return bottom_right_pole_;
        } else  {
            return top_left_pole_;
        }
    }

    public Vector opponentCornerPoleRight() {
        if ( is_blue_ ) {
            return bottom_right_corner_;
        } else  {
            return top_left_corner_;
        }
    }

    public Vector opponentCornerPoleLeft() {
        if ( is_blue_ ) {
            return top_right_corner_;
        } else  {
            return bottom_left_corner_;
        }
    }

    /*
     * nearest AgentState
     */

    public AgentState nearestAgent( Vector v ) throws Exception {
        
        AgentState team_mate = null;
        AgentState opponent = null;
        
        // Each search is guarded separately, so an empty or not yet filled list on one side still
        // lets the other side's nearest agent be returned.
        try {
            team_mate = nearestTeammate( v );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        try {
            opponent = nearestOpponent( v );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        
        // Both searches failed, as happens before the first update while the arrays are still
        // null.
        if ( team_mate == null && opponent == null ) {
            return null;
        } else if ( team_mate == null ) {
            return opponent;
        } else if ( opponent == null ) {
            return team_mate;
        } else {
            // Strict less-than means a tie in distance goes to the opponent.
            if ( team_mate.getLocation().sub( v ).dis() <  opponent.getLocation().sub( v ).dis() ) {
                return team_mate;
            } else {
                return opponent;
            }
        }
        
    }

    public AgentState nearestTeammate( Vector v ) throws Exception {

        // An empty array throws instead of returning null, which nearestAgent turns into a missing
        // side.
        if ( team_mate_list_.length == 0 ) {
            throw new Exception( "no team mate" );
        }

        // Starts from slot 0 and replaces only on a strictly smaller distance, so ties keep the
        // lowest index: distances 5, 3, 3 return slot 1.
        AgentState n = team_mate_list_[0];
        double distance = n.getLocation().sub( v ).dis();

        for ( int i = 0; i < team_mate_list_.length; ++i ) {

            double d = team_mate_list_[i].getLocation().sub( v ).dis();

            if ( d < distance ) {
                distance = d;
                n = team_mate_list_[i];
            }
        }

        return n;
    }

    public AgentState nearestOpponent( Vector v ) throws Exception {

        if ( opponent_list_.length == 0 ) {
            throw new Exception( "no team mate" );
        }

        // Same search as nearestTeammate over opponent_list_, with ties kept at the lowest index.
        AgentState n = opponent_list_[0];
        double distance = n.getLocation().sub( v ).dis();

        for ( int i = 0; i < opponent_list_.length; ++i ) {

            double d = opponent_list_[i].getLocation().sub( v ).dis();

            if ( d < distance ) {
                distance = d;
                n = opponent_list_[i];
            }
        }

        return n;
    }

    /*
     * Basics
     */
    
    public double time() {
        return time_;
    }
    
    public int agentID() {
        return agent_id_;
    }
    
    public String nickname() {
        return nickname_;
    }
    
    public String status() {
        return status_;
    }
    
    public int maxAgent() {
        return max_agent_;
    }
    
    public String playMode() {
        return play_mode_;
    }
    
    public int yellowScore() {
        return yellow_score_;
    }
    
    public int blueScore() {
        return blue_score_;
    }
    
    public Vector ball() {
        return ball_;
    }
    
    /*
     * Agents
     */
    
    public AgentState[] teamMates() {
        return team_mate_list_;
    }
    
    public AgentState[] opponents() {
        return opponent_list_;
    }
    
    public AgentState teamMate( int uniform ) {
        // Uniform numbers are 1-based positions: uniform 1 is slot 0, which update fills from the
        // first teamMate element whatever its id; 0 or a number above the array length throws
        // ArrayIndexOutOfBoundsException.
        return team_mate_list_[uniform - 1];
    }
    
    public AgentState opponent( int uniform ) {
        return opponent_list_[uniform - 1];
    }
    
    /*
     * Flags
     */
    
    public Vector topLeftPole() {
        return bottom_left_pole_;
    }
    
    public Vector bottomLeftPole() {
        return top_left_pole_;
    }
    
    public Vector topRightPole() {
        return bottom_right_pole_;
    }
    
    public Vector bottomRightPole() {
        return top_right_pole_;
    }
    
    public Vector topLeftCorner() {
        return top_left_corner_;
    }
    
    public Vector bottomLeftCorner() {
        return bottom_left_corner_;
    }
    
    public Vector topRightCorner() {
        return top_right_corner_;
    }
    
    public Vector bottomRightCorner() {
        return bottom_right_corner_;
    }
    
    public Vector topLeftGoal() {
        return top_left_goal_;
    }
    
    public Vector bottomLeftGoal() {
        return bottom_left_goal_;
    }
    
    public Vector topRightGoal() {
        return top_right_goal_;
    }
    
    public Vector bottomRightGoal() {
        return bottom_right_goal_;
    }
    
    public Vector topLeftSmallArea() {
        return top_left_small_area_;
    }

    public Vector bottomLeftSmallArea() {
        return bottom_left_small_area_;
    }
    
    public Vector topRightSmallArea() {
        return top_right_small_area_;
    }
    
    public Vector bottomRightSmallArea() {
        return bottom_right_small_area_;
    }
    
    public Vector middleCenter() {
        return middle_center_;
    }
    
    public Vector topCenter() {
        return top_center_;
    }
    
    public Vector bottomCenter() {
        return bottom_center_;
    }
    
    /*
     * Me
     */
    
    public Vector me() {
        // Returns a fresh zero-distance vector, because every stored position is built from an
        // angle and a distance, which place the agent itself at distance 0.
        return new Vector( 0, 0.0 );
    }
    
    /*
     * Update
     */
    
    public void update( TagElement world ) throws Exception {
        
        // agent_info
        time_ = getDouble( world,"time" );
        agent_id_ = getInt( world,"agent_id" );
        nickname_ = world.getChildValue( "nickname" );
        status_ = world.getChildValue( "status" );
        max_agent_ = getInt( world,"max_agent" );
        
        // init size
        if ( team_mate_list_ == null ) {
            // The arrays are sized once, on the first update, and never resized: max_agent 22
            // gives 10 team mate slots and 11 opponent slots, and max_agent 1 gives 0 and 0.
            team_mate_list_ = new AgentState[Math.max( max_agent_/2 - 1, 0 )];
            opponent_list_ = new AgentState[max_agent_/2];
        }
        
        // play_mode
        play_mode_ = world.getChildValue( "playMode" );
        
        // score
        TagElement score = world.getTagChild( "score" );
        yellow_score_ = getInt( score,"yellow" );
        blue_score_ = getInt( score,"blue" );
        
        // ball
        ball_ = getVector( world.getTagChild( "ball" ) );
        
        // teammate* size: max/2 - 1
        TagElement[] team_mates = world.getTagChildren( "teamMate" );
        // Copies min(slots, elements) agents; surplus elements are ignored, and slots without a
        // matching element keep whatever an earlier update put there, or null.
        for ( int i = 0; i < Math.min( team_mate_list_.length, team_mates.length ); ++i ) {
            try {
                // A failure on one agent is printed and leaves its slot unchanged, while the
                // others still load.
                team_mate_list_[i] = getAgentState( team_mates[i] );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        
        // opponent* size: max/2
        TagElement[] opponents = world.getTagChildren( "opponent" );
        for ( int i = 0; i < Math.min( opponent_list_.length, opponents.length ); ++i ) {
            try {
                opponent_list_[i] = getAgentState( opponents[i] );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        
        // flag*
        TagElement[] flags = world.getTagChildren( "flag" );
        
        // Flags are looked up by id on each update; an id missing from this update sets its field
        // to null rather than keeping the last value, and any parse exception ends update with the
        // earlier fields already replaced.
        top_left_pole_ = getVectorByID( flags,"top_left_pole" );
        bottom_left_pole_ = getVectorByID( flags, "bottom_left_pole" );
        top_right_pole_ = getVectorByID( flags, "top_right_pole" );
        bottom_right_pole_ = getVectorByID( flags, "bottom_right_pole" );
        
        top_left_corner_ = getVectorByID( flags, "top_left_corner" );
        bottom_left_corner_ = getVectorByID( flags, "bottom_left_corner" );
        top_right_corner_ = getVectorByID( flags, "top_right_corner" );
        bottom_right_corner_ = getVectorByID( flags, "bottom_right_corner" );
        
        top_left_goal_ = getVectorByID( flags, "top_left_goal" );
        bottom_left_goal_ = getVectorByID( flags, "bottom_left_goal" );
        top_right_goal_ = getVectorByID( flags, "top_right_goal" );
        bottom_right_goal_ = getVectorByID( flags, "bottom_right_goal" );
        
        top_left_small_area_ = getVectorByID( flags, "top_left_small_area" );
        bottom_left_small_area_ = getVectorByID( flags, "bottom_left_small_area" );
        top_right_small_area_ = getVectorByID( flags, "top_right_small_area" );
        bottom_right_small_area_ = getVectorByID( flags, "bottom_right_small_area" );
        
        middle_center_ = getVectorByID( flags, "middle_center" );
        top_center_ = getVectorByID( flags, "top_center" );
        bottom_center_ = getVectorByID( flags, "bottom_center" );
        
    }
    
    /*
     * Util methods
     */
    
    public static int getInt( TagElement body, String type ) throws Exception {
        // Integer.parseInt rejects fractional text such as 3.5 with NumberFormatException.
        return Integer.parseInt( body.getChildValue( type ) );
    }
    
    public static double getDouble( TagElement body, String type ) throws Exception {
        return Double.parseDouble( body.getChildValue( type ) );
    }

    public static Vector getVectorByID( TagElement[] vector_bodies, String id ) throws Exception {
        for ( int i = 0; i < vector_bodies.length; ++i ) {
            // Linear search; the first element whose id child equals id wins, and null is returned
            // when none matches.
            if ( vector_bodies[i].getChildValue( "id" ).equals( id ) ) {
                return getVector( vector_bodies[i] );
            }
        }
        return null;
    }
    
    public static Vector getVector( TagElement vector_body ) throws Exception {
        // angle is parsed as an integer here, unlike getAgentState, which parses it as a double
        // and truncates it.
        int angle = getInt( vector_body, "angle" );
        double dist = getDouble( vector_body, "dist" );
        return new Vector( angle, dist );
    }
    
    public static AgentState getAgentStateByID( TagElement[] agent_bodies, String id ) throws Exception {
        for ( int i = 0; i < agent_bodies.length; ++i ) {
            // Same first-match search as getVectorByID, building an AgentState instead.
            if ( agent_bodies[i].getChildValue("id").equals( id ) ) {
                return getAgentState( agent_bodies[i] );
            }
        }
        return null;
    }
    
    public static AgentState getAgentState( TagElement agent_body ) throws Exception {
        int id = getInt( agent_body, "id" );
        String nickname = agent_body.getChildValue( "nickname" );
        // Casting truncates toward zero: 7.9 becomes 7.
        int dist = (int)getDouble( agent_body, "dist" );
        // The angle is brought into range first, then truncated: 350.6 becomes -9.4 and then -9.
        int angle = (int)roundDeg( getDouble( agent_body, "angle" ) );
        double orientation = getDouble( agent_body, "orientation" );
        // Orientation, in degrees, is kept as a length-1 Vector pointing at that angle.
        return new AgentState( id, nickname, new Vector( angle, dist ), 
                new Vector( Vector.deg2rad( orientation ), 1.0 ) );
    }

    public static double roundDeg( double d ) {

        // Shifts by whole turns into [-180, 180], keeping both ends: 540 becomes 180, -190 becomes
        // 170, and 180 stays 180.
        while ( d > 180 ) {
            d -= 360;
        }
        while( d < -180 ) {
            d += 360;
        }

        return d;
    }

    /*
     * Converter
     */

    public double getX( Vector v ) {
        // Uses the top-left corner as origin: the top-left to top-right direction, scaled to
        // length 1, is combined with v's offset from that corner by multi to give a coordinate
        // along the top edge; the corners are null before update.
        Vector corner = topLeftCorner();
        Vector v2 = v.sub( corner );
        return topRightCorner().sub( corner ).normalize( 1.0 ).multi( v2 );
    }

    public double getY( Vector v ) {
        // Same projection as getX, along the left edge toward the bottom-left corner.
        Vector corner = topLeftCorner();
        Vector v2 = v.sub( corner );
        return bottomLeftCorner().sub( corner ).normalize( 1.0 ).multi( v2 );
    }
}
