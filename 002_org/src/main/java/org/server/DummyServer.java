/*
 * Runs a UDP soccer-simulation server that reads team rosters and ports from an XML config,
 * accepts one client per configured robot on a blue and a yellow port, and every step sends each
 * connected robot a WorldData message describing the ball, teammates, opponents and field flags
 * relative to that robot. Construction lays out the fixed flags and ball; start() then loads the
 * rosters, opens both sockets and launches three threads: a main loop that sends, steps the
 * optional motion and camera simulators and notifies listeners, plus one receive thread per team.
 * All three threads share the member lists and robot objects. start() must run only after the
 * constructor, because it reads the config that init(config) stores.
 */
package org.server;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.welritro.Ball;
import org.welritro.EcoBe;
import org.welritro.Mark;
import org.welritro.RCRSVirtualSoccerEcoBe;
import org.server.camera.CameraSimulator;
import org.server.camera.DelayCameraSimulator;
import org.server.motion.MotionSimulator;
import org.util.xml.element.TagElement;
import org.util.xml.io.XMLConfigManager;

/**
 * Two ports, one per team, carry both incoming client datagrams and outgoing world messages; a
 * client is identified only by its remote socket address.
 */
public class DummyServer {
  /**
   * Default config path, replaced by main when exactly one argument is given.
   */
  private static String config_file_name_ = "data/config-DummyServer.xml";

  /**
   * Every robot of both teams, yellow first and then blue in config order; address and id lookups
   * search this list.
   */
  private ArrayList<RCRSVirtualSoccerEcoBe> ecobe_list_ =
      new ArrayList<RCRSVirtualSoccerEcoBe>();

  private ArrayList<Mark> mark_list_ = new ArrayList<Mark>();
  /**
   * Teammate and opponent lists for createMessage and the pools from which new connections take
   * free robots.
   */
  private ArrayList<RCRSVirtualSoccerEcoBe> blue_team_member_list_ =
      new ArrayList<RCRSVirtualSoccerEcoBe>();
  private ArrayList<RCRSVirtualSoccerEcoBe> yellow_team_member_list_ =
      new ArrayList<RCRSVirtualSoccerEcoBe>();
  /**
   * Notified on camera-simulator changes, on every main-loop step and for log messages, in
   * registration order.
   */
  private ArrayList<DummyServerListener> dslistener_list_ =
      new ArrayList<DummyServerListener>();

  private Ball ball_;

  private MotionSimulator motion_simulator_;
  private CameraSimulator camera_simulator_;
  /**
   * Fixed field landmarks by flag id, 19 points on a 1000 by 500 field; each is reported to
   * clients as a flag.
   */
  private HashMap<String, Point2D.Double> flag_location_map_ = new HashMap<String, Point2D.Double>();
  /**
   * Bounding box of all flag points, built in init(config); with the coordinates set there it
   * spans (0,0) to (1000,500).
   */
  private Rectangle2D flag_area_;

  /**
   * Simulated time in seconds, advanced by step_length_/1000.0 after each main-loop step and sent
   * as the time tag.
   */
  private double time_ = 0;

  private XMLConfigManager config_;

  /**
   * Receive packet and buffer used only by the blue receive thread and receive(); the buffer
   * length, set in initSocket, caps how many bytes one datagram can deliver.
   */
  private DatagramPacket blue_packet_;
  private DatagramSocket blue_socket_;
  /**
   * Sized from protocol/message_max_length; longer datagrams are cut to this length by the socket.
   */
  private byte[] blue_receive_buf_;

  private DatagramPacket yellow_packet_;
  private DatagramSocket yellow_socket_;
  private byte[] yellow_receive_buf_;


  /**
   * @param args
   *          要读取的配置文件
   * @throws Exception
   *           <b>函数名称</b> : main
   *           <p>
   *           读取配置文件。
   *           </p>
   *           <p>
   *           如果参数指定了配置文件则读取参数中的配置文件，否则读取默认的配置文件。
   *           </p>
   *           <p>
   *           读取成功后，构造DummyServer对象并创建图形化的用户界面，然后启动服务器。
   *           </p>
   * 
   */
  public static void main(String[] args) throws Exception {
    // Any other argument count keeps the default path.
    if (args.length == 1) config_file_name_ = args[0];
    
    System.out.println("Now starting DummyServer.");
    System.out.println("config file: "+config_file_name_);

    // Config loading comes first because both the constructor and start() read from it.
    XMLConfigManager config = new XMLConfigManager(config_file_name_);

    DummyServer server = new DummyServer(config);

    new DummyServerGUI(server);
    // Set after the server is built so that init(flag map, robot list, ball) sees the objects
    // created in init(config).
    server.setCameraSimulator(new DelayCameraSimulator(1));

    // Returns once the threads are launched; the threads keep the program running.
    server.start();
  }

  public void setMotionSimulator(MotionSimulator motion_simulator) {
    motion_simulator_ = motion_simulator;
    // A null simulator is stored as is, and the main loop then skips its step.
    if(motion_simulator_ != null)
      motion_simulator_.init(flag_location_map_, ecobe_list_, ball_);
  }

  public MotionSimulator getMotionSimulator() {return motion_simulator_;}

  /**
   * Inits the simulator like setMotionSimulator, then tells the listeners.
   */
  public void setCameraSimulator(CameraSimulator camera_simulator) {
    // Listeners are told even when null is passed, so they can drop a previous simulator.
    camera_simulator_ = camera_simulator;
    if(camera_simulator_ != null)
      camera_simulator_.init(flag_location_map_, ecobe_list_, ball_);
    // Iterates by index in registration order.
    for(int i=0; i<dslistener_list_.size(); i++)
      dslistener_list_.get(i).changedCameraSimulator(camera_simulator_);
  }

  public ArrayList<RCRSVirtualSoccerEcoBe> getEcoBeList() {
    return ecobe_list_;
  }

  public ArrayList<RCRSVirtualSoccerEcoBe> getBlueTeamMemberList() {
    return blue_team_member_list_;
  }

  public ArrayList<RCRSVirtualSoccerEcoBe> getYellowTeamMemberList() {
    return yellow_team_member_list_;
  }

  public HashMap<String, Point2D.Double> getFlags() {return flag_location_map_;}

  public Rectangle2D getArea() {return flag_area_;}



  /**
   * Only sets up flags and ball; rosters and sockets wait for start().
   */
  public DummyServer(XMLConfigManager config) throws Exception {
    init(config);
  }


  public Point2D.Double getBallLocation() {return ball_.getLocation();}

  public double getBallRadius() {return ball_.getRadius();}

  /**
   * 创建场地上的标记点和球，并计算包含所有标记点的区域 : init
   * 
   * @param config
   * @throws Exception
   */
  public void init(XMLConfigManager config) throws Exception {

    // Kept for initEcoBe, initSocket and createFirstMessage, which read from it later.
    config_ = config;

    // Poles and goals share the same four points, two on each goal line at y 200 and 300.
    flag_location_map_.put("top_left_pole", new Point2D.Double(0, 200));
    flag_location_map_.put("bottom_left_pole", new Point2D.Double(0, 300));
    flag_location_map_.put("top_right_pole", new Point2D.Double(1000, 200));
    flag_location_map_.put("bottom_right_pole", new Point2D.Double(1000, 300));

    flag_location_map_.put("top_left_corner", new Point2D.Double(0, 0));
    flag_location_map_
        .put("bottom_left_corner", new Point2D.Double(0, 500));
    flag_location_map_.put("top_right_corner", new Point2D.Double(1000, 0));
    flag_location_map_.put("bottom_right_corner", new Point2D.Double(1000,
        500));

    // Same coordinates as the pole flags, so clients receive two flags per goal post with equal
    // dist and angle.
    flag_location_map_.put("top_left_goal", new Point2D.Double(0, 200));
    flag_location_map_.put("bottom_left_goal", new Point2D.Double(0, 300));
    flag_location_map_.put("top_right_goal", new Point2D.Double(1000, 200));
    flag_location_map_.put("bottom_right_goal", new Point2D.Double(1000, 300));

    flag_location_map_.put("top_left_small_area", new Point2D.Double(70,
        200));
    flag_location_map_.put("bottom_left_small_area", new Point2D.Double(70, 300));
    flag_location_map_
        .put("top_right_small_area", new Point2D.Double(930, 200));
    flag_location_map_
        .put("bottom_right_small_area", new Point2D.Double(930, 300));

    flag_location_map_.put("middle_center", new Point2D.Double(500, 250));
    flag_location_map_.put("top_center", new Point2D.Double(500, 0));
    flag_location_map_.put("bottom_center", new Point2D.Double(500, 500));
    
    // The ball's location and radius are read later through getBallLocation, getBallRadius and
    // createMessage.
    ball_ = new Ball(new Point2D.Double(100,100), 15, 10);
    
    Point2D.Double p;
    // Grows a rectangle from the first point visited; HashMap order is unspecified, but the final
    // box is the same for any order, e.g. starting at (500,250) with size zero and adding (0,0)
    // and (1000,500) gives x 0..1000, y 0..500.
    for(Iterator<Point2D.Double> it = flag_location_map_.values().iterator(); it.hasNext();) {
      p = it.next();
      if(flag_area_ == null) {
        flag_area_ = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
      }
      else {
        flag_area_.add(p);
      }
    }
  }

  public void addDummyServerListener(DummyServerListener listener) {
    dslistener_list_.add(listener);
  }

  public void start() throws Exception {
    // Must run before the threads start, since it creates the sockets, packets and buffers they
    // use.
    init();

    // 主循环线程
    new Thread(new Runnable() {

      public void run() {
        startProcess();
      }
    }).start();

    // 蓝队接收线程：已连接的客户端更新数据，未知地址则尝试建立新连接
    new Thread(new Runnable() {

      public void run() {
        try {
          while (true) {
            // Restores the full buffer and length before each receive; after a receive the packet
            // length shrinks to the last datagram's size, and without this a longer datagram would
            // be cut to it.
            blue_packet_.setData(blue_receive_buf_);
            try {
              // Blocks for at most the configured timeout, then throws SocketTimeoutException.
              blue_socket_.receive(blue_packet_);
            }
            catch (SocketTimeoutException e) {
              // A quiet spell only ends this wait; the loop keeps listening.
              continue;
            }
            InetSocketAddress address = (InetSocketAddress)blue_packet_
                .getSocketAddress();
            // Looks across both teams, so a known client is matched by address whichever port it
            // uses.
            RCRSVirtualSoccerEcoBe ecobe = findEcoBe(address);
            if (ecobe != null) {
              ecobe.update(blue_packet_);
            }
            else {
              try {
                // An unknown address claims the first free blue robot; a full team throws, and the
                // error is printed without stopping the loop.
                tryToCreateNewBlueConnection(blue_packet_);
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        }
        catch (Exception e) {
          // Any exception other than a timeout that escapes the receive call ends this thread for
          // good.
          e.printStackTrace();
        }
      }
    }).start();

    // 黄队接收线程
    new Thread(new Runnable() {

      public void run() {
        try {
          while (true) {
            
            // Same reset as on the blue side, for the same reason.
            yellow_packet_.setData(yellow_receive_buf_);
            try {
              yellow_socket_.receive(yellow_packet_);
            }
            catch (SocketTimeoutException e) {
              continue;
            }
            InetSocketAddress address = (InetSocketAddress)yellow_packet_

                .getSocketAddress();
            // Unknown yellow senders fall through to tryToCreateNewYellowConnection below.
            RCRSVirtualSoccerEcoBe ecobe = findEcoBe(address);

            if (ecobe != null) {
              ecobe.update(yellow_packet_);
            }
            else {
              try {
                // The first datagram from an address becomes its connection request; its contents
                // are also passed to update.
                tryToCreateNewYellowConnection(yellow_packet_);
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  /**
   * Step length in milliseconds; integer division makes it 66, so time_ grows by 0.066 per step.
   */
  int step_length_ = 2000/30;
  int counter = 0;
  int skip_counter_ = 0;
  
  /**
   * 主循环：每一步向已连接的客户端发送世界信息，推进仿真并通知监听器。
   */
  public void startProcess() {
	
    // Runs forever on its own thread; each pass sends per-robot messages, steps the simulators,
    // notifies listeners and then sleeps the rest of the step.
    while (true) {

      int rad = (counter+=5) % 360 - 180;
      
      // Start time of this step, used below to work out how long to sleep.
      long last_time = System.currentTimeMillis();

      String  sampledata2 = 
          "<WorldData>" +
          "<time>"+time_+"</time>" +
          "<agent_id>0</agent_id>" +
          "<nickname>player1</nickname>" +
          "<status>found</status>" +
          "<max_agent>5</max_agent>" +
          "<playMode>play on</playMode>" +
          "<score>" +
            "<yellow>0</yellow>" +
            "<blue>0</blue>" +
          "</score>" +
          "<wheel_velocities>" +
            "<right>0</right>" +
            "<left>0</left>" +
          "</wheel_velocities>" +
          "<ball>" +
            "<dist>117</dist>" +
            "<angle>"+rad+"</angle>" +
          "</ball>" +
          
          
          "<teamMate>" +
            "<id>1</id>" +
            "<nickname>player2</nickname>" +
            "<status>found</status>" +
            "<dist>89</dist>" +
            "<angle>48</angle>" +
            "<orientation>107</orientation>" +
          "</teamMate>" +

          "<teamMate>" +
            "<id>2</id>" +
            "<nickname>player3</nickname>" +
            "<status>found</status>" +
            "<dist>79</dist>" +
            "<angle>-21</angle>" +
            "<orientation>103</orientation>" +
          "</teamMate>" +

          "<teamMate>" +
            "<id>3</id>" +
            "<nickname>player4</nickname>" +
            "<status>found</status>" +
            "<dist>74</dist>" +
            "<angle>-57</angle>" +
            "<orientation>273</orientation>" +
          "</teamMate>" +
          

          "<teamMate>" +
            "<id>4</id>" +
            "<nickname>player0</nickname>" +
            "<status>found</status>" +
            "<dist>70</dist>" +
            "<angle>66</angle>" +
            "<orientation>258</orientation>" +
          "</teamMate>" +
          

          "<opponent>" +
            "<id>5</id>" +
            "<nickname>player7</nickname>" +
            "<status>found</status>" +
            "<dist>167</dist>" +
            "<angle>46</angle>" +
            "<orientation>161</orientation>" +
          "</opponent>" +

          "<opponent>" +
            "<id>6</id>" +
            "<nickname>player9</nickname>" +
            "<status>found</status>" +
            "<dist>56</dist>" +
            "<angle>3</angle>" +
            "<orientation>249</orientation>" +
          "</opponent>" +

          "<opponent>" +
            "<id>7</id>" +
            "<nickname>player5</nickname>" +
            "<status>found</status>" +
            "<dist>287</dist>" +
            "<angle>58</angle>" +
            "<orientation>357</orientation>" +
          "</opponent>" +
          

          "<opponent>" +
            "<id>8</id>" +
            "<nickname>player8</nickname>" +
            "<status>found</status>" +
            "<dist>53</dist>" +
            "<angle>0</angle>" +
            "<orientation>328</orientation>" +
          "</opponent>" +
          
          "<opponent>" +
            "<id>9</id>" +
            "<nickname>player6</nickname>" +
            "<status>found</status>" +
            "<dist>128</dist>" +
            "<angle>-34</angle>" +
            "<orientation>6</orientation>" +
          "</opponent>" +

          "<flag>" +
            "<id>top_left_pole</id>" +
            "<dist>152</dist>" +
            "<angle>-59</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>bottom_left_pole</id>" +
            "<dist>116</dist>" +
            "<angle>-83</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>top_right_pole</id>" +
            "<dist>310</dist>" +
            "<angle>57</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>bottom_right_pole</id>" +
            "<dist>294</dist>" +
            "<angle>69</angle>" +
          "</flag>" +
          

          "<flag>" +
            "<id>top_left_corner</id>" +
            "<dist>236</dist>" +
            "<angle>-40</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>bottom_left_corner</id>" +
            "<dist>126</dist>" +
            "<angle>-133</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>top_right_corner</id>" +
            "<dist>359</dist>" +
            "<angle>41</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>bottom_right_corner</id>" +
            "<dist>298</dist>" +
            "<angle>89</angle>" +
          "</flag>" +
          

          "<flag>" +
            "<id>top_left_goal</id>" +
            "<dist>148</dist>" +
            "<angle>-8</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>bottom_left_goal</id>" +
            "<dist>14</dist>" +
            "<angle>85</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>top_right_goal</id>" +
            "<dist>224</dist>" +
            "<angle>36</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>bottom_right_goal</id>" +
            "<dist>169</dist>" +
            "<angle>78</angle>" +
          "</flag>" +
          


          "<flag>" +
            "<id>top_left_small_area</id>" +
            "<dist>83</dist>" +
            "<angle>-74</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>bottom_left_small_area</id>" +
            "<dist>128</dist>" +
            "<angle>-48</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>top_right_small_area</id>" +
            "<dist>259</dist>" +
            "<angle>68</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>bottom_right_small_area</id>" +
            "<dist>277</dist>" +
            "<angle>55</angle>" +
          "</flag>" +
          



          "<flag>" +
            "<id>middle_center</id>" +
            "<dist>117</dist>" +
            "<angle>39</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>top_center</id>" +
            "<dist>229</dist>" +
            "<angle>11</angle>" +
          "</flag>" +
          
          "<flag>" +
            "<id>bottom_center</id>" +
            "<dist>112</dist>" +
            "<angle>112</angle>" +
          "</flag>" +
          
          "</WorldData>";
      // A message is built for every member, but only connected ones are sent one, each on its
      // team's socket.
      for (int i = 0; i < blue_team_member_list_.size(); i++) {
        RCRSVirtualSoccerEcoBe ecobe = blue_team_member_list_.get(i);
        // 根据不同的ecobe创建不同的打包信息
        String sampledata = createMessage(ecobe);
      
        try {
          // A send failure for one robot is printed and the loop carries on with the next robot.
          if (ecobe.isConnected()) {
            blue_socket_.send(ecobe.createPacket(sampledata));
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      
      for (int i = 0; i < yellow_team_member_list_.size(); i++) {
        RCRSVirtualSoccerEcoBe ecobe = yellow_team_member_list_.get(i);
        String sampledata = createMessage(ecobe);
        try {
          if (ecobe.isConnected()) {
            yellow_socket_.send(ecobe.createPacket(sampledata));
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Each simulator advances one step after the messages go out, so clients see the state from
      // before this step.
      if(motion_simulator_ != null) motion_simulator_.simulateStep(1);
      if(camera_simulator_ != null) camera_simulator_.simulateStep(1);
      // Each listener's exception is caught, so one failing listener neither skips the others nor
      // stops the loop.
      for(int j=0; j<dslistener_list_.size(); j++) {
        try {
          dslistener_list_.get(j).update();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
      long time = System.currentTimeMillis();
      // Remaining time in the step, e.g. 66 minus 20 ms of work leaves a 46 ms sleep.
      int wait = step_length_ - (int)(time-last_time);
      // Overrun steps skip the sleep and only print a message; no later step is shortened to catch
      // up.
      if((wait) < 0 ) {
        System.out.println("cannot keep step length: "+step_length_+"<"+(time-last_time));
      }
      else {
        try {
          // An interruption only shortens this sleep.
          Thread.sleep(wait);
        }
        catch (Exception e) {}
      }
      // Advances by the nominal step length whatever the real time taken.
      time_ += step_length_ / 1000.0;
    }
  }

  /**
   * Binds a new yellow client address to the first unconnected yellow robot in config order and
   * answers with two connect messages; throws when every yellow robot is taken.
   */
  public void tryToCreateNewYellowConnection(DatagramPacket packet)
      throws Exception {
    InetSocketAddress address = (InetSocketAddress)packet.getSocketAddress();
    RCRSVirtualSoccerEcoBe ecobe = null;
    // 找到第一个尚未连接的ecobe
    for (int i = 0; i < yellow_team_member_list_.size() && ecobe == null; i++) {
      // The loop stops at the first free robot because of the ecobe == null condition.
      if (!(yellow_team_member_list_.get(i)).isConnected())
        ecobe = yellow_team_member_list_.get(i);
    }
    // The caller catches and prints this, so the sender simply gets no reply.
    if (ecobe == null) { // 没有空闲的ecobe
      throw new Exception("yellow team is already full");
    }
    // From here on findEcoBe matches this address, so its later datagrams go to update instead of
    // here.
    ecobe.setClient(address);
    ecobe.update(packet);
    
    // The acceptance reply comes first, followed by the connect details with type, protocol
    // version and movement mode.
    yellow_socket_.send(ecobe.createPacket("<connect>true</connect>"));
    yellow_socket_
        .send(ecobe
            .createPacket("<connect>"+
                          "<type>Client</type>"+
                          "<protocol_version>1.0</protocol_version>"+
                          "<movement_mode>wheel_velocities</movement_mode>" +
                          "</connect>"));
    log("Connected new client(yellow): " + ecobe);

  }

  /**
   * Blue counterpart of tryToCreateNewYellowConnection, with the same order of steps and the same
   * full-team failure.
   */
  public void tryToCreateNewBlueConnection(DatagramPacket packet)
      throws Exception {
    
    InetSocketAddress address = (InetSocketAddress)packet.getSocketAddress();
    RCRSVirtualSoccerEcoBe ecobe = null;
    // Picks the first blue robot whose isConnected is false.
    for (int i = 0; i < blue_team_member_list_.size() && ecobe == null; i++) {
      if (!(blue_team_member_list_.get(i)).isConnected())
        ecobe = blue_team_member_list_.get(i);
    }
    if (ecobe == null) { // 没有空闲的ecobe
      throw new Exception("blue team is already full");
    }
    ecobe.setClient(address);
    ecobe.update(packet);
    // Both replies go out on the blue socket to the address just set on the robot.
    blue_socket_.send(ecobe.createPacket("<connect>true</connect>"));
    
		blue_socket_
		    .send(ecobe
		        .createPacket("<connect>"+
		                      "<type>Client</type>"+
		                      "<protocol_version>1.0</protocol_version>"+
		                      "<movement_mode>wheel_velocities</movement_mode>" +
		                      "</connect>"));
    
    log("Connected new client(blue): " + ecobe);
  }



  /**
   * Linear search over both teams; the first robot whose remote address equals the sender's wins.
   */
  public RCRSVirtualSoccerEcoBe findEcoBe(InetSocketAddress address) {
    for (RCRSVirtualSoccerEcoBe be : ecobe_list_) {
      if (address.equals(be.getRemoteAddress())) {
        return be;
      }
    }
    // Printed on every miss, including each first packet from a new client.
    System.out.println("cannnot find address: " + address);

    return null;
  }

  /**
   * Unlike the address lookup, a missing id throws instead of returning null.
   */
  public RCRSVirtualSoccerEcoBe findEcoBe(int id) throws Exception {

    for (int i = 0; i < ecobe_list_.size(); i++) {
      if (ecobe_list_.get(i).getID() == id) { return ecobe_list_.get(i); }
    }
    throw new Exception("cannot find EcoBe: " + id);
  }

  /**
   * Searches marks by their vt_id and throws when none matches.
   */
  public Mark findMark(int id) throws Exception {

    for (int i = 0; i < mark_list_.size(); i++) {
      if (mark_list_.get(i).getID() == id) { return mark_list_.get(i); }
    }
    throw new Exception("cannot find Mark: " + id);
  }

  /**
   * Rosters are built before the sockets open.
   */
  public void init() throws Exception {

    initEcoBe();
    initSocket();
  }

  /**
   * Rebuilds all robot and mark lists from the team_yellow and team_blue config entries.
   */
  public void initEcoBe() throws Exception {

    // Clears and refills the same list objects rather than replacing them, so lists returned
    // earlier by the getters still show the current members.
    ecobe_list_.clear();
    mark_list_.clear();
    yellow_team_member_list_.clear();
    blue_team_member_list_.clear();

    Mark mark;
    RCRSVirtualSoccerEcoBe ecobe;
    int vt_id;
    int rc_id;

    // 创建黄队的成员
    TagElement[] ecobe_tag = config_.getTag("team_yellow/ecobe_list")
        .getTagChildren("ecobe");
    // Each ecobe entry needs vt_id and rc_id children; a missing or non-numeric value makes
    // parseInt throw and aborts start().
    for (int i = 0; i < ecobe_tag.length; i++) {
      // vt_id becomes the mark's id, and rc_id becomes the robot's id.
      vt_id = Integer.parseInt(ecobe_tag[i].getChildValue("vt_id"));
      rc_id = Integer.parseInt(ecobe_tag[i].getChildValue("rc_id"));
      mark = new Mark(vt_id);
      ecobe = new RCRSVirtualSoccerEcoBe(rc_id);
      ecobe.setTeamName("yellow");
      ecobe.putMark(mark);
      mark_list_.add(mark);
      ecobe_list_.add(ecobe);
      yellow_team_member_list_.add(ecobe);
    }

    // 创建蓝队的成员
    ecobe_tag = config_.getTag("team_blue/ecobe_list")
        .getTagChildren("ecobe");

    // Blue robots are appended after all yellow ones in ecobe_list_.
    for (int i = 0; i < ecobe_tag.length; i++) {
      vt_id = Integer.parseInt(ecobe_tag[i].getChildValue("vt_id"));
      rc_id = Integer.parseInt(ecobe_tag[i].getChildValue("rc_id"));
      mark = new Mark(vt_id);
      ecobe = new RCRSVirtualSoccerEcoBe(rc_id);
      ecobe.setTeamName("blue");
      ecobe.putMark(mark);
      mark_list_.add(mark);
      ecobe_list_.add(ecobe);
      blue_team_member_list_.add(ecobe);
    }
  }
  
  /**
   * Forwards to every listener in registration order; with no listeners the message is dropped.
   */
  private void log(String message) {
    for(int i=0; i<dslistener_list_.size(); i++)
      dslistener_list_.get(i).log(message);
  }

  public TagElement createFirstMessage() throws Exception {

    TagElement message = new TagElement("connect");
    message.setChildren(new TagElement("type", config_.getValue(
        "connection/type", "Client")), new TagElement("protocol_version",
        config_.getValue("connection/protocol_version", "1.0")),
        new TagElement("nickname", config_.getValue("connection/nickname",
            "no_name")), new TagElement("rc_id", config_.getValue(
            "connection/rc_id", "0")), new TagElement("vt_id", config_
            .getValue("connection/vt_id", "0")));
    return message;
  }

  /**
   * Reads protocol and port settings with defaults of 1000 ms, 4096 bytes and ports 3310 and 3311,
   * then opens both sockets.
   */
  public void initSocket() throws Exception {

    // Used as the socket read timeout, so receive threads wake at least this often.
    int timeout = config_
        .getInt("protocol/timeout", 1000);
    int message_max_length = config_.getInt(
        "protocol/message_max_length", 4096);
    int blue_port = config_.getInt("team_blue/port", 3310);
    int yellow_port = config_.getInt("team_yellow/port", 3311);

    System.out.println("Server port blue: " + blue_port);
    System.out.println("Server port yellow: " + yellow_port);
    System.out.println("message max length: " + message_max_length);
    System.out.println("timeout: " + timeout);

    // Starts empty; each receive loop gives it the real buffer before every receive.
    blue_packet_ = new DatagramPacket(new byte[0], 0);
    blue_socket_ = new DatagramSocket(blue_port);
    // Binding fails and start() throws if the port is already in use.
    blue_socket_.setSoTimeout(timeout);
    // Yellow gets its own buffer of the same size because the two receive threads run at the same
    // time.
    blue_receive_buf_ = new byte[message_max_length];

    yellow_packet_ = new DatagramPacket(new byte[0], 0);
    yellow_socket_ = new DatagramSocket(yellow_port);
    yellow_socket_.setSoTimeout(timeout);
    yellow_receive_buf_ = new byte[message_max_length];
  }

  /**
   * Sends the tag's string form through the string overload.
   */
  public void send(TagElement tag, DatagramPacket packet,
      DatagramSocket socket) throws Exception {

    send(tag.toString(), packet, socket);
  }

  /**
   * The packet must already carry a destination address; only its data is replaced.
   */
  public void send(String message, DatagramPacket packet,
      DatagramSocket socket) throws Exception {
    byte[] send_buf;
    // Encodes with the platform default charset.
    send_buf = message.getBytes();
    // setData also resets the packet length to the whole message.
    packet.setData(send_buf);
    socket.send(packet);
    System.out.println("send:" + message);
  }

  /**
   * Yields a connect tag with text true or false.
   */
  public TagElement createResponseMessage(boolean success) throws Exception {

    return new TagElement("connect", success ? "true"
        : "false");
  }

  /**
   * Blocking read on the blue socket only; it shares the packet with the blue receive thread and
   * throws SocketTimeoutException after the configured timeout.
   */
  public String receive() throws Exception {

    // Resets the buffer so the full length is available, as in the receive loop.
    blue_packet_.setData(blue_receive_buf_);
    blue_socket_.receive(blue_packet_);
    String response = new String(blue_packet_.getData(), 0, blue_packet_
        .getLength());

    System.out.println("receive:" + response);
    return response;
  }

  /**
   * 
   * @param ecobe
   *          <b>函数名称</b> : createMessage
   *          <p>
   *          根据指定ecobe的视角创建世界信息（球、队友、对手和标记点的相对位置）。
   *          </p>
   * @return
   */
  public String createMessage(RCRSVirtualSoccerEcoBe ecobe) {
    // Builds the message from the given robot's view: positions become distance and angle relative
    // to its location and heading.
    RCRSVirtualSoccerEcoBe target;
    StringBuffer sb = new StringBuffer();
    sb.append("<WorldData>");
    sb.append(createKeyValueTag("time", String.valueOf(time_)));
    sb.append(createKeyValueTag("agent_id", ecobe.getID()));
    sb.append(createKeyValueTag("nickname", ecobe.getNickName()));
    sb.append(createKeyValueTag("status","found"));
    // max_agent counts robots of both teams, connected or not.
    sb.append(createKeyValueTag("max_agent", ecobe_list_.size()));
    sb.append(createKeyValueTag("playMode", "play on"));
    sb.append("<score>");
    sb.append(createKeyValueTag("yellow", "0"));
    sb.append(createKeyValueTag("blue", "0"));
    sb.append("</score>");
    
    sb.append("<wheel_velocities>");
    sb.append(createKeyValueTag("right", "0"));
    sb.append(createKeyValueTag("left", "0"));
    sb.append("</wheel_velocities>");
    sb.append(createLocationTag("ball", ecobe, ball_.getLocation().getX(), ball_.getLocation().getY()));

    ArrayList<RCRSVirtualSoccerEcoBe> teammate_list;
    ArrayList<RCRSVirtualSoccerEcoBe> opponent_list;
    // Any team name other than blue is treated as yellow.
    if(ecobe.getTeamName().equals("blue")) {
      teammate_list = blue_team_member_list_;
      opponent_list = yellow_team_member_list_;
    }
    else {
      opponent_list = blue_team_member_list_;
      teammate_list = yellow_team_member_list_;
    }
    
    for(int i=0; i<teammate_list.size(); i++) {
      target = teammate_list.get(i);
      // Self is skipped by reference comparison, so a robot never appears as its own teammate;
      // every opponent is listed.
      if(target == ecobe) continue; // 排除自身
      sb.append(createMemberTag("teamMate", target, ecobe));
    }
    
    for(int i=0; i<opponent_list.size(); i++) {
      target = opponent_list.get(i);
      sb.append(createMemberTag("opponent", target, ecobe));
    }

    
    //创建Flag位置信息
    for(Iterator<String> it = flag_location_map_.keySet().iterator(); it.hasNext();) {
      String key = it.next();
      sb.append(createFlagTag(key, ecobe, flag_location_map_.get(key)));
    }
    
    sb.append("</WorldData>");
    return sb.toString();
  }
  
  /**
   * Returns dist and angle of point (x,y) seen from the robot, both truncated toward zero.
   */
  public String createLocationTag(String key, EcoBe ecobe, double x,double y) {

    // Offsets are in field coordinates, with y growing downwards as in the flag layout.
    double rx = x - ecobe.getLocation().getX();
    double ry = y - ecobe.getLocation().getY();
    double ecobe_angle = ecobe.getAngle();
    // Bearing minus heading in degrees; the difference is scaled by 180/π, so getAngle is taken in
    // radians, and the result is not wrapped into ±180.
    int angle = (int)((Math.atan2(ry, rx)-ecobe_angle) * 180/Math.PI);
    // E.g. robot at (0,0) and ball at (500,250): sqrt(312500) is about 559.0, so 559.
    int dist = (int)Math.sqrt(rx*rx + ry*ry);
    return "<"+key+">" +
    		"<dist>"+dist+"</dist>" +
    		"<angle>"+angle+"</angle>" +
    		"</"+key+">";
    
    
  }


  /**
   * Same computation as createLocationTag, wrapped in a flag tag with the id; e.g. a robot at
   * (0,0) with heading 0 sees middle_center at dist 559, angle 26 (26.57 truncated).
   */
  public String createFlagTag(String key, EcoBe ecobe, Point2D.Double p) {

    double x = p.getX() - ecobe.getLocation().getX(); // 相对位置
    double y = p.getY() - ecobe.getLocation().getY();
    double ecobe_angle = ecobe.getAngle();
    int angle = (int)((Math.atan2(y, x)-ecobe_angle) * 180/Math.PI); // 转换为相对角度（度）
    int dist = (int)Math.sqrt(x*x + y*y); // 算距离
    return "<flag>" +
    		createKeyValueTag("id", key) +
    		createKeyValueTag("dist", dist) +
    		createKeyValueTag("angle", angle) +
    		"</flag>";
    
    
  }
  
  /**
   * The double is written with String.valueOf, e.g. 0.066 for time.
   */
  public String createKeyValueTag(String key, double value) {
    return createKeyValueTag(key, String.valueOf(value));
  }

  public String createKeyValueTag(String key, int value) {
    return createKeyValueTag(key, String.valueOf(value));
  }

  /**
   * Writes the value without escaping, so it must not contain markup characters.
   */
  public String createKeyValueTag(String key, String value) {
    return "<"+key+">"+value+"</"+key+">";
  }
  
  /**
   * Describes the robot ecobe as seen by me: distance, bearing relative to me's heading, and
   * heading difference, all in whole units.
   */
  public String createMemberTag(String team, RCRSVirtualSoccerEcoBe ecobe, RCRSVirtualSoccerEcoBe me) {

    double x = ecobe.getLocation().getX() - me.getLocation().getX();
    double y = ecobe.getLocation().getY() - me.getLocation().getY();
    double ecobe_angle = ecobe.getAngle();
    double me_angle = me.getAngle();
    int dist = (int)Math.sqrt(x*x + y*y);
    int orientation = (int)((ecobe_angle - me_angle) * 180/Math.PI);
    // E.g. me at (0,0) with heading 0 and the other at (0,100): atan2 gives π/2, so angle 90 and
    // dist 100.
    int angle = (int)((Math.atan2(y, x)-me_angle) * 180/Math.PI);
    return "<"+team+">" +
    		createKeyValueTag("id", ecobe.getID())+
    		createKeyValueTag("nickname", ecobe.getNickName())+
    		createKeyValueTag("status", "found") +
    		createKeyValueTag("dist", dist)+
    		createKeyValueTag("angle", angle)+
    		createKeyValueTag("orientation", orientation)+
    		"</"+team+">";
  }

  /**
   * Shows a modal dialog with no parent window and blocks the calling thread until it is
   * dismissed.
   */
  public static void alert(Object message) {
    JOptionPane.showMessageDialog(null, message);
  }

}
