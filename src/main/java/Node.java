/**
 * Linked list entry holding an id, position and sprite; initialize sets every field, and linkTo
 * makes the argument point to this node, putting it in front.
 */
public class Node {
    public int id;

    public int x;

    public int y;

    public SpriteImage sprite;

    public Node next;

    public Node() {
        id = 0;
        x = 0;
        y = 0;
        sprite = null;
        next = null;
    }

    public final void initialize(int id, int x, int y, SpriteImage sprite,
            Node next) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.sprite = sprite;
        this.next = next;
    }

    public final void linkTo(Node node) {
        node.next = this;
    }
}
