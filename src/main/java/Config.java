/**
 * One road row as SledRaceScreen.fillSegments builds it: mode, sprite frame, list head, half width,
 * row height and road centres; the constructor leaves rightItemMask and leftItemMask at 1.
 */
public class Config {
	public int mode = 0;

	public int frame = 0;

	public Node head = null;

	public int halfWidth = 0;

	public int rowHeight = 0;

	public int roadX = 0;

	public int splitRoadX = 0;

	public int rightItemMask = 1;

	public int leftItemMask = 1;

	public Config() {
		mode = 0;
		frame = 0;
		head = null;
		halfWidth = 0;
		rowHeight = 0;
		roadX = 0;
		splitRoadX = 0;
	}
}
