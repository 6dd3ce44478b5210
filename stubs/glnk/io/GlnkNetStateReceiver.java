// Stand-in for the P2P SDK's network state receiver; GlnkService only names the type.
package glnk.io;

public class GlnkNetStateReceiver {
}
