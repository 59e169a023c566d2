package ElviVex;

/**
 * 连接对象的公共基类型。
 */
public class Placeholder {

}
