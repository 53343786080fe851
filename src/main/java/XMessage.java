public interface XMessage {
}
