package com.minolor.yhsh.bean;

/**
 * 用户实体类
 * 
 * @var name string 用户名
 * @var mdn string 手机号码
 * @var email string 用户邮箱
 * @var point int 积分
 * @var money int 余额
 * @var rcode string 我的推荐码
 * @var haspwd int 是否有密码
 * @var pwd string 登录凭证 
 */
public class UserInfo  extends Response{

	/**
	 * Fixed id for Java serialization. Changing it makes previously serialized UserInfo objects
	 * unreadable.
	 */
	private static final long serialVersionUID = -2391839777983195077L;

	public int id;
	public String name;
	public String mdn;
	public String email;
	public int point;
	public int money;
	public String rcode;
	public int haspwd;
	public String pwd;
	/**
	 * Zorder and Buyer stay null when the response omits them, so check them before use.
	 */
	public Zorder zorder;
	public Buyer buyer;
	//根据接口等级等级
	public int level;
	public class Zorder{
		public String name;
		public String logo;
	}
	public class Buyer{
		public String name;
		public String logo;
		public String url;
	}
}
