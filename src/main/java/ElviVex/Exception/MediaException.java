package ElviVex.Exception;

/**
 * 多媒体相关的异常。
 */
public class MediaException extends Exception {
}
