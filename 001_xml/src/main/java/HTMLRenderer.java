/**
 * Empty entry point; running this class does nothing.
 */
public class HTMLRenderer 
{
	public static void main(String[] args) 
	{
	}
}
