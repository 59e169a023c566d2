package ElviVex.Exception;

/**
 * HTTP类相关的连接异常。
 */
public class ConnectionNotFoundException extends Exception {
}
