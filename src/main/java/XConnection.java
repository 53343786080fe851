public interface XConnection {
}
