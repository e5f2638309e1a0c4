/*
 * Holds the full request URLs the app calls, as static strings built once when the class is first
 * initialized. Two base addresses come from the JVM system properties tyj.server and tyj.admin,
 * and each falls back to a built-in default when its property is unset. Each endpoint appends a
 * path to one of the two bases, and only the two logging endpoints near the end use the admin
 * base. Java initializes static fields in textual order, so the base constants must stay above
 * every field that reads them, and the properties must be set before anything first touches the
 * class. Several fields resolve to the same URL, and the qrcode entry ends in a query key that the
 * caller completes by appending a value.
 */
package com.evterel.utils;

/**
 * The class has no methods and no state beyond its static fields, and callers read the strings
 * directly. The endpoint fields are public, static and not final, so other code can reassign one
 * at run time. Such an assignment changes only that one field. The base constants and every URL
 * already built from them stay as they were.
 */
public class URLTOServer {

	//admin服务器地址
	public static final String ADMIN_HEADER=System.getProperty("tyj.admin", "http://www.artplatform.example");
	//server服务器地址
	public static final String HEADER=System.getProperty("tyj.server", "http://server001.artplatform.example");

	/**
	 * Built by plain concatenation of the server base and a path that starts with a slash. With no
	 * property set, this resolves to the default server host followed by /tyjserver/appUser/login.
	 * A base value that ended in a slash would give a double slash in this URL and in every URL
	 * below, because nothing here trims or joins the parts.
	 */
	public static String LoginUrl = HEADER+"/tyjserver/appUser/login";

	/**
	 * Sits in the odn path group rather than appUser, where LoginUrl lives. The only other field
	 * in the odn group is fastLoginVerify, so a change to that group's prefix affects exactly
	 * these two strings.
	 */
	public static String Msglogin=HEADER+"/tyjserver/odn/Msglogin";
	
	/**
	 * Like every field here, this is only an address string. The HTTP method, the parameters, and
	 * handling of a failed or empty response are all left to whichever caller sends the request.
	 */
	public static String doExitApp=HEADER+"/tyjserver/appUser/doExitApp";
	/**检测是否更新接口*/
	public static String checkAppUpdate=HEADER+"/tyjserver/appUpdate/checkAppUpdate";
	/**
	 * 验证码
	 */
	public static String SendVerifyIMEI = HEADER+"/tyjserver/appUser/sendVerifyIMEI";


	/**
	 * Shares the appUser group with SendVerifyIMEI above, and both paths carry the IMEI suffix.
	 * That suffix keeps them separate from ChangePhoneNum and ChangePhoneBind, which go through
	 * the changeBind group instead.
	 */
	public static String ChangePhoneIMEI = HEADER+"/tyjserver/appUser/changePhoneIMEI";
	/**
	 * 点击我的请求验证接口
	 */
	public static String SendVerify = HEADER+"/tyjserver/appUser/sendVerify";

	/**
	 * Despite the similar name, this is not the same address as SendVerify above. This field
	 * targets odn/SendVerify with a capital S, while SendVerify targets appUser/sendVerify. The
	 * capital letter is part of the path string as written, so it must not be normalized to match
	 * the other field.
	 */
	public static String fastLoginVerify = HEADER+"/tyjserver/odn/SendVerify";
	/**
	 * 向原手机发送验证码接口
	 */
	public static String SendVerifyOldPhone = HEADER+"/tyjserver/changeBind/changePhoneSendO";
	/**
	 * 验证原手机验证码的接口
	 */
	public static String VerifyOldPhoneValidateNum = HEADER+"/tyjserver/changeBind/checkPhoneSendO";
	/**
	 * 更改绑定手机时发送验证码的接口
	 */
	public static String SendVerifyNewPhone = HEADER+"/tyjserver/changeBind/changePhoneSendN";
	/**
	 * 更改绑定手机的接口
	 */
	public static String ChangePhoneNum = HEADER+"/tyjserver/changeBind/changePhoneBind";

	/**
	 * 绑定新手机号
	 */
	public static String ChangePhoneBind = HEADER+"/tyjserver/changeBind/changePhoneBind";
	/**
	 * 验证新手机号码验证码输入正确的接口
	 */
	public static String VerifyNewPhoneValidateNum = HEADER+"/tyjserver/changeBind/checkPhoneSendN";
	/**
	 * 获取用户反馈页面数据接口
	 */
	public static String getUserFeedBack = HEADER+"/tyjserver/appUser/submitOpinion";
	/**
	 * 注册URL
	 */
	public static String RegistUrl = HEADER+"/tyjserver/appUser/saveUser";
	/**
	 * 重新发送验证码url
	 */
	public static String SendVerifyFindPwd = HEADER+"/tyjserver/appUser/sendVerifyFindPwd";
	/**
	 * 找回密码url
	 */
	public static String FindPasswordUrl = HEADER+"/tyjserver/appUser/ModifyByPhone";

	/**
	 * 广场获取艺术博文信息URL
	 */
	public static String ObtainArtBlogUrl = HEADER+"/tyjserver/artc/blog";

	/****
	 * 获取个人发布的艺术博文检索
	 **/
	public static String getArtOne=HEADER+"/tyjserver/artc/blogByUser";

	/**
	 * 获取个人艺术册子URL
	 */
	public static String getDraw = HEADER+"/tyjserver/arta/findAlbumByUserId";
	/**
	 * 添加关注
	 */
	public static String addAttention = HEADER+"/tyjserver/appUser/addFriend";

	/**
	 * 取消关注
	 */
	public static String getAttention = HEADER+"/tyjserver/appUser/getFriendship";

	/**
	 * 重登录发送id
	 */
	public static String reLoginUrl = HEADER+"/tyjserver/appUser/reLogin";
	/**
	 * 获取用户账户信息
	 */
	public static String getUserMess = HEADER+"/tyjserver/appUser/getSomeMes";

	/**
	 * 获取用户金额信息
	 */
	public static String getMoney = HEADER+"/tyjserver/acct/appAccountQuery";
	/**
	 * 获取用户个人信息
	 */
	public static String getMessage = HEADER+"/tyjserver/appUser/getSomeOneInfo";
	/**
	 * 获取个人简介
	 */
	public static String getPerson = HEADER+"/tyjserver/biog/brief";
	/**
	 * 获取分享的二维码图片
	 */
	public static String getPortrait = HEADER+"/tyjserver/shar/sharePic";
	/**
	 * 获取头像
	 */
	public static String getUserPhoto = HEADER+"/tyjserver/appUser/uploadUserImage";

	/**
	 * 修改昵称
	 */
	public static String updateUserName = HEADER+"/tyjserver/appUser/changeNickName";

	/**
	 * 修改进阶
	 */
	public static String updataUserDesc = HEADER+"/tyjserver/appUser/setSignature";

	/**
	 * 修改等级头像
	 */
	public static String updataUserHead = HEADER+"/tyjserver/appUser/setRank";
	/**
	 * 修改身份
	 */
	public static String updataUserIdentity = HEADER+"/tyjserver/appUser/changeIdentity";
	/**
	 * 访问用户
	 */
	public static String sendId = HEADER+"/tyjserver/appUser/visitUser";
	/**
	 * 发现-寻人
	 */
	public static String findPerson = HEADER+"/tyjserver/appUser/searchUsers";
	/**
	 * 发现-找画
	 */
	public static String findDraw = HEADER+"/tyjserver/arta/searchAlbum";
	/**
	 * 我的关注
	 */
	public static String myConcern = HEADER+"/tyjserver/appUser/getFocus";
	/**
	 * 粉丝列表
	 */
	public static String myFans = HEADER+"/tyjserver/appUser/getFans";
	/**
	 * 获取所有身份
	 */
	public static String getIdentity = HEADER+"/tyjserver/appUser/getAllIdents";
	/**
	 * 修改爱好
	 */
	public static String updataUserHobby = HEADER+"/tyjserver/appUser/changeHobbies";
	/**
	 * 获取所有的爱好
	 */
	public static String getHobby = HEADER+"/tyjserver/appUser/getAllHobbys";
	/**
	 * 修改地区
	 */
	public static String updataUserAddress = HEADER+"/tyjserver/appUser/setAddress";
	/**真名身份证*/
	public static String realNameCard=HEADER+"/tyjserver/autn/appRealnameAuthentication";
	/**
	 * 真名作品
	 */
	public static String realNameCopy=HEADER+"/tyjserver/autn/appHardCopyAut";
	/**
	 * 硬拷贝画作信息查询
	 */
	public static String queryPaint=HEADER+"/tyjserver/bade/appQueryPaint";
	/**
	 * 硬拷贝画作回复
	 */
	public static String appPainReply=HEADER+"/tyjserver/bade/appPainReply";
	/**
	 * 回复时上传硬拷贝图片
	 */
	public static String sendPhotoFile=HEADER+"/tyjserver/bade/appReplyOne";
	/**
	 * Differs from sendPhotoFile above only in the last segment: appReplyMany here, appReplyOne
	 * there, both in the bade group. The two are separate URLs, and a caller picks one of them
	 * explicitly.
	 */
	public static String sendPhotoFiles=HEADER+"/tyjserver/bade/appReplyMany";
	/***
	 * 不确定作品添加
	 **/
	public static String appReplyAddPaint=HEADER+"/tyjserver/bade/appReplyAddPaint";
	/**
	 * 个人中心册子
	 */
	public static String getMyArtAlbum = HEADER+"/tyjserver/arta/findOwnAlbum";
	/**
	 * 新建艺术册子
	 */
	public static String CreateArtAlbumUrl = HEADER+"/tyjserver/arta/saveAlbum";
	/**
	 * 修改册子信息
	 */
	public static String updateAlbum = HEADER+"/tyjserver/arta/updateAlbum";
	/**
	 * 删除作品册子
	 */
	public static String deleteAlbum = HEADER+"/tyjserver/arta/deleteAlbum";
	/**
	 * 编辑作品描述
	 */
	public static String getWorksMess = HEADER+"/tyjserver/arta/getWorkInfo";
	/**
	 * 修改作品描述
	 */
	public static String updateWorkDes = HEADER+"/tyjserver/arta/updateDesc";
	/**
	 * 画册关注信息（动态）
	 */
	public static String getAttentionAlbum = HEADER+"/tyjserver/arta/AlbumFocusInfos";

	/**
	 * 新疆读取主页图片
	 */
	public static String getHomeBanner = HEADER+"/tyjserver/adve/banner";

	/**
	 * 新疆读取主页图片
	 */
	public static String getHomeBanner2 = HEADER+"/tyjserver/adve/banner";

	/**
	 * 读取主页资讯
	 */
	public static String getHomeNews = HEADER+"/tyjserver/2017.2.6/news/recommendNews";



	/**
	 * 获取买家个人信息
	 */
	public static String getBuyerInfo = HEADER+"/tyjserver/buyer/getUserInfo";

	/**
	 * 获取订单数量
	 */
	public static String getOrderNum = HEADER+"/tyjserver/order/borderCount";

	/**
	 * 获取卖家订单数量
	 */
	public static String getSellerOrderNum = HEADER+"/tyjserver/order/sorderCount";
	/**
	 * 获取店铺信息
	 */
	public static String findStoreDetail = HEADER+"/tyjserver/seller/queryShopDetai";
	/**
	 * 获取商品状态
	 */

	public static String findGoodsState = HEADER+"/tyjserver/goods/findsGoodsState";
	/**
	 * 获取买币数量
	 */

	public static String getBuyerMoney = HEADER+"/tyjserver/buyer/queryAcct";
	/**
	 * 获取卖家信息
	 */
	public static String getSellerInfo = HEADER+"/tyjserver/seller/appQuerySellerInfo";
	/**
	 * 获取饱满图信息
	 */
	public static String getAllAndNewInfo = HEADER+"/tyjserver/goods/getGoodsInfo";

	/**
	 * 获取藏品图信息
	 */
	public static String getCangPinInfo = HEADER+"/tyjserver/goods/priviewGoods";

	/**
	 * 获取详情图信息
	 */
	public static String getXiangQingInfo = HEADER+"/tyjserver/goods/priviewImage";
	/**
	 * 管理商品获取藏品图信息
	 */
	public static String getCangPinInfoM = HEADER+"/tyjserver/goods/manaDetailsInfo";

	/**
	 * 管理商品获取详情图信息
	 */
	public static String getXiangQingInfoM = HEADER+"/tyjserver/goods/manaDetailsImg";

	/**
	 * 发送藏品图
	 */
	public static String sendCangPinDrawInfo = HEADER+"/tyjserver/goods/uploadGoodsImg";

	/**
	 * 修改主图
	 */
	public static String updateMain = HEADER+"/tyjserver/goods/modifyMain";
	/**
	 * 修改详情
	 */
	public static String updateDetail = HEADER+"/tyjserver/goods/modifyDetail";
	/**
	 * 上传主图修改属性
	 */
	public static String saveGoodsMain = HEADER+"/tyjserver/goods/uploadMain";
	/**
	 * 上传详情图
	 */
	public static String saveGoodsDetail = HEADER+"/tyjserver/goods/uploadDetail";

	/**
	 * 获取添加的作品信息
	 */

	public static String getAddedWorksInfo = HEADER+"/tyjserver/goods/editorImage";

	/**
	 * 添加商品
	 */
	public static String addGoodsInfo = HEADER+"/tyjserver/goods/addGoodsInfo";
	/**
	 * 添加作品到作品库
	 */
	public static String addWorksToLib = HEADER+"/tyjserver/goods/addWorksToLib";

	/**
	 * 完成添加后
	 */
	public static String sendFinish = HEADER+"/tyjserver/goods/putAwayGoods";

	/***
	 * 传递排序后的顺序集合
	 **/
	public static String sendOrder=HEADER+"/tyjserver/goods/sortGoodImage";
	/**
	 * 查询认证等级
	 */
	public static String getAuthentication = HEADER+"/tyjserver/autn/appAuthLevelQuery";
	/**
	 * 实体店铺申请
	 */
	public static String applyShop= HEADER+"/tyjserver/seller/appInitialShop";

	/**
	 * 卖家发货点击发货
	 */
	public static String sendOut = HEADER+"/tyjserver/order/delivery";
	/***
	 * 卖家修改发货信息
	 *  **/
	public static String editSendOut=HEADER+"/tyjserver/order/modifyDeliveryInfo";
	/**
	 * 卖家查询发货信息
	 */
	public static String getSendInfo = HEADER+"/tyjserver/order/deliver";
	/**
	 * 获取买家订单信息
	 */
	public static String finBuyerInfo = HEADER+"/tyjserver/order/border";

	/**
	 * 获取卖家订单信息
	 */
	public static String findSellerInfo = HEADER+"/tyjserver/order/sorder";
	/**
	 * 获取店铺信息
	 */
	public static String getShopInfo = HEADER+"/tyjserver/seller/appQueryShopMain";
	/**
	 * 保存卖家会话信息
	 */
	public static String saveSellerSession = HEADER+"/tyjserver/seller/sellerSession";
	/**
	 * 编辑藏品列表
	 */
	public static String editCollectionInfo = HEADER+"/tyjserver/goods/editorInfo";
	/**
	 *网页商铺收藏
	 **/
	public static String collectionStoreForWeb=HEADER+"/tyjserver/buyer/collectShop";
	/**
	 *网页商铺取消收藏
	 **/
	public static String cancelCollectionStore=HEADER+"/tyjserver/buyer/cancelCollect";
	/***
	 * 编辑商品信息
	 **/
	public static String sendGoodsInfo=HEADER+"/tyjserver/goods/editorGoodsInfo";
	/**
	 * 发送编辑属性
	 */
	public static String editGoodsDes = HEADER+"/tyjserver/goods/editorGoodDes";
	/**
	 * 获取顶级藏品
	 */
	public static String editTopDrawToWeb = HEADER+"/tyjserver/goods/editorGoodsImg";
	/**
	 * 获取详情信息
	 */
	public static String editorGoodsImgText = HEADER+"/tyjserver/goods/editorGoodsImgText";
	/**
	 * 买家对订单取消订单
	 */
	public static String cancleOrder = HEADER+"/tyjserver/order/cancel";
	/**
	 * 获取快递编号和名称
	 */
	public static String getkdNumAndName = HEADER+"/tyjserver/order/deliver";
	/**
	 * 单个删除藏品
	 */
	public static String delCollect = HEADER+"/tyjserver/goods/delDetail";
	/**
	 * 唯然透检测登录
	 */
	public static String getInstructionCode_url = HEADER+"/tyjserver/wrt/getInstructionCode.action";
	/**标签使用记录查看*/
	public  static String getUsedTagInfo_url=HEADER+"/tyjserver/wrt/getUsedTagInfo.action";
	/**寄售流程*/
	public  static String saveAccessTagRecord_url=HEADER+"/tyjserver/wrt/saveAccessTagRecord.action";
	/**
	 * Like the wrt entries just above and below it, this path keeps the .action suffix. Later wrt
	 * entries, from tagCommand_url onward, drop the suffix. The suffix therefore has to be copied
	 * exactly for each field rather than assumed from the group.
	 */
	public static String updateTagVisitInfo_url=HEADER+"/tyjserver/wrt/updateTagVisitInfo.action";
	/**定价获取**/
	public static String getWrtPrices_url=HEADER+"/tyjserver/wrt/getWrtPrices.action";
	/**查询可用余额
	 * appAccountQuery
	 * **/
	public static String appAccountQuery_url=HEADER+"/tyjserver/acct/appAccountQuery.action";
	/**唯然通详情获取*/
	public static String wrtPaySettlement_rul=HEADER+"/tyjserver/wrt/wrtPaySettlement.action";
	/**查询是否认证*/
	public static String firstJudge_url=HEADER+"/tyjserver/wrt/firstJudge.action";
	/**验证支付密码*/
	public static String checkPaymentPassword_url=HEADER+"/tyjserver/appUser/checkPaymentPassword.action";
	/**修改展标签*/
	public static String operationPerpayment_url=HEADER+"/tyjserver/wrt/operationPerpayment.action";
	/**支付方法*/
	public static String falseTagPay_url=HEADER+"/tyjserver/wrt/falseTagPay.action";
	/**（03）标签指令接口，在线认证和赠与*/
	public static String tagCommand_url=HEADER+"/tyjserver/wrt/tagCommand";

	/**查询签名密码是否存在*/
	public static String existsSignaturePassword_url=HEADER+"/tyjserver/appUser/existsSignaturePassword";

	/** 查询签名密码是否可用
	 * checkSignaturePasswordState*/
	public static String checkSignaturePasswordState_url=HEADER+"/tyjserver/appUser/checkSignaturePasswordState";

	/**唯然通签发出去的展标签去掉验证码二次支付
	 *
	 * getIssuedTagInfo*/
	public static String getIssuedTagInfo_url=HEADER+"/tyjserver/wrt/getIssuedTagInfo";

	/**查询进度
	 * findProgress*/
	public static String findProgress_url=HEADER+"/tyjserver/wrt/findProgress";

	/**获取用户认证类型
	 * getUserType*/
	public static String getUserType_url=HEADER+"/tyjserver/wrt/getUserType";
	/**查询作品张数
	 *findWorksSize*/
	public static String findWorksSize_url=HEADER+"/tyjserver/wrt/findWorksSize";
	/**获取作品id
	 * getWorksId*/
	public static String getWorksId_url=HEADER+"/tyjserver/wrt/getWorksId";
	/**创作信息保存
	 * saveAuthor*/
	public static String saveAuthor_url=HEADER+"/tyjserver/wrt/saveAuthor";
	/**代画展核心图像
	 * upLoadCoreImage*/
	public static String upLoadCoreImage_url=HEADER+"/tyjserver/wrt/upLoadCoreImage";
	/**上传展图
	 * upLoadViewPic*/
	public static String upLoadViewPic_url=HEADER+"/tyjserver/wrt/upLoadViewPic";
	/**保存进度
	 * saveProgress*/
	public static String saveProgress_url=HEADER+"/tyjserver/wrt/saveProgress";
	/**获取审核信息
	 * viewWorksInfo*/
	public static String viewWorksInfo_url=HEADER+"/tyjserver/wrt/viewWorksInfo";
	/**领取唯然透
	 * saveUsedTag*/
	public static String saveUsedTag_url=HEADER+"/tyjserver/wrt/saveUsedTag";
	/**获取生成博文
	 * autogenerationBlog*/
	public static String autogenerationBlog_url=HEADER+"/tyjserver/wrt/autogenerationBlog";
	/**
	 * 获取画册精选图片
	 */
	public static String RequestJXAlbum = HEADER+"/tyjserver/arta/getEditors";

	/**
	 * 获取画册所有图片
	 */
	public static String RequestSYAlbum = HEADER+"/tyjserver/arta/findAllAlbum";

	/**
	 * 获取我的作品图片分类
	 */
	public static String getMyAlbums = HEADER+"/tyjserver/arta/findOwnAlbum";

	/**
	 * 添加作品到我的册子
	 */
	public static String AddWorksToMyAlbums = HEADER+"/tyjserver/arta/addArtPic";
	/**
	 * 获取我的有签名的作品
	 */
	public static String getMySigatureWorks = HEADER+"/tyjserver/arta/findHasSign";
	/**
	 * Differs from getMySigatureWorks above only by its findNewHasSign segment. Both fields stay
	 * declared, so editing one leaves every caller of the other untouched.
	 */
	public static String NewgetMySigatureWorks = HEADER+"/tyjserver/arta/findNewHasSign";


	/**
	 * 画册详情
	 */
	public static String lookForAlbumPictures = HEADER+"/tyjserver/arta/skimAlbum";

	/**
	 * 删除画册里的作品
	 */
	public static String DeleteAlbumWorks = HEADER+"/tyjserver/arta/deleteArtPic";

	/**
	 * 获取用户是否关注和收藏了画册
	 */
	public static String GetTheStates = HEADER+"/tyjserver/arta/albumFoucsCollect";

	/**
	 * 获取关注和收藏数量
	 */
	public static String GetTheStateCounts = HEADER+"/tyjserver/arta/albumCFBCount";


	/**
	 * 修改收藏状态
	 */
	public static String ChangeTheCollectStates = HEADER+"/tyjserver/arta/artCollecting";
	/**
	 * 迭代关注
	 */
	public static String ChangeTheCareStates = HEADER+"/tyjserver/arta/artFocusing";
	/**
	 * 发现中获取作者信息
	 */
	public static String GetAuthors = HEADER+"/tyjserver/character/getCharacter";
	/**
	 * 发现中获取作者信息
	 */
	public static String NewGetAuthors = HEADER+"/tyjserver/character/getNewCharacter";
	/**
	 * 获取个人简介作品
	 */
	public static String GetPersonalProducts = HEADER+"/tyjserver/biog/works";
	/**
	 * 增加作品到个人简介
	 */
	public static String AddPersonalProducts = HEADER+"/tyjserver/biog/addWorks";
	/**
	 * 删除个人简介作品
	 */
	public static String DeleteaPersonalProducts = HEADER+"/tyjserver/biog/delWorks";
	/**
	 * 获取用户的手机通讯录
	 */
	public static String getPhoneFriend = HEADER+"/tyjserver/appUser/getAddressBook";
	/**
	 * 发送邀请
	 */
	public static String sendPhoneFriend = HEADER+"/tyjserver/appUser/inviteSend";
	/**
	 * 查看其他用户的画册
	 */
	public static String lookUserAlbums = HEADER+"/tyjserver/arta/findAlbumByUserId";
	/**
	 * 添加画作册背景音乐
	 */
	public static String GetAlbumMusic = HEADER + "/tyjserver/artaMusic/getArtaMusicList";
	/**
	 * 发现画册
	 */
	public static String DiscoveryAuthor= HEADER + "/tyjserver/character/getCharacter";

	/**
	 * 关注大神
	 */
	public static String AttentionAuthor = HEADER + "/tyjserver/appUser/addFriend";
	/**
	 * 获取首页顶端作品
	 */
	public static String getTopAuthors= HEADER + "/tyjserver/character/getCharacterBanners";
	/**
	 * 获取自己的徽章信息
	 */

	public static String MyIdentityHJ = HEADER + "/tyjserver/bade/appQueryArtBade";
	/**
	 * 获取别人的徽章信息
	 */
	public static String LookIdentityHJ = HEADER + "/tyjserver/badge/appGetUserArtBade";
	/**
	 * 获取照片转向艺术家
	 */
	public static String RequestFriend= HEADER + "/tyjserver/bade/appPhoListToArt";
	/**
	 * 向朋友发送邀请
	 */
	public static String sendRequestFriend= HEADER + "/tyjserver/bade/appGetInvitedFriend";
	/**
	 * 刚进入获取信息
	 */
	public static String getBudgeMessage= HEADER + "/tyjserver/bade/appQueryGlanceMess";

	/**
	 * 推荐好友
	 */
	public static String sendBudgeMessage = HEADER + "/tyjserver/bade/appFriendRecom";

	/**
	 * 查询照片审核成功次数
	 */
	public static String getSuccessBudgeMessage= HEADER + "/tyjserver/sysInfm/getInfmSystemCount";

	/**
	 * 获取关注人徽章列表
	 */
	public static String getAttentionFigure= HEADER + "/tyjserver/appUser/getAttention";
	/**
	 * 获取附近人徽章列表
	 */
	public static String getNearBy= HEADER + "/tyjserver/appUser/searchNearBy";

	/**
	 * 艺术博文-详情URL
	 */
	public static String ArtsDetail = HEADER+"/tyjserver/artc/aBlog";

	/**
	 * 艺术博文-发布URL
	 */
	public static String PublishArts = HEADER+"/tyjserver/artc/publishBlog";

	/**
	 * 点赞URL
	 */
	public static String userlike = HEADER+"/tyjserver/artc/like";

	/**
	 * 删除动弹
	 */
	public static String delectarts = HEADER + "/tyjserver/artc/delBlog";


	/**
	 * 读取资讯图片
	 */
	public static String getHomeZiXun = HEADER+"/tyjserver/news/news";
	/**
	 * 获取资讯详情
	 */
	public static String getHomeZiXunXiangQing = HEADER+"/tyjserver/2017.2.6/news/singleNews";



	/**
	 * //获取我收藏的画册
	 *
	 * getMeCollectAlbum*/
	public static String getMeCollectAlbum=HEADER+"/tyjserver/arta/ArtAlbumColl";


	/**
	 * //获取我收藏的作品
	 *
	 * getMeCollectOpus*/
	public static String getMeCollectOpus=HEADER+"/tyjserver/arta/ArtPictureColl";

	/**
	 * 是否存在支付密码
	 */

	public static String existsPaymentPassword=HEADER + "/tyjserver/appUser/existsPaymentPassword";
	/**
	 *　设置支付密码
	 *
	 * setPaymentPassword*/
	public static String setPaymentPassword=HEADER+"/tyjserver/appUser/setPaymentPassword";
	/**
	 *　校验验证码
	 */
	public static String checkSend=HEADER+"/tyjserver/appUser/checkSend";

	/**
	 * 支付时修改支付密码
	 *
	 * updatePayPwd*/
	public static String updatePayPwd=HEADER+"/tyjserver/appUser/updatePayPwd";

	/***
	 * 获取大神的跳状态
	 * **/
	public static String getIdentState=HEADER+"/tyjserver/appUser/getIdentState";

	/**
	 * 保存照片审核图片文件
	 */
	public static String appMaterialAply=HEADER+"/tyjserver/bade/appMaterialAply";

	/***
	 * 实名认证页面
	 * **/

	public static String queryRealNameSuccessMessasge=HEADER+"/tyjserver/autn/queryRealNameSuccessMessasge";

	/***
	 * 认证已通过信息
	 * **/

	public static String userGetRealNameSuccInfo=HEADER+"/tyjserver/auth/userGetRealNameSuccInfo";

	/**
	 * 实名认证未通过信息
	 * **/
	public static String realNameFailQuery=HEADER+"/tyjserver/autn/realNameFailQuery";

	/**
	 * 照片审核未通过信息
	 * appReplyStateQuery*/
	public static String appReplyStateQuery=HEADER+"/tyjserver/bade/appReplyStateQuery";

	/**
	 * 获取用户的身份信息
	 *
	 * appQueryIdenSate*/
	public static String appQueryIdenSate=HEADER+"/tyjserver/bade/appQueryIdenSate";

	/***
	 *应邀好友
	 * ***/
	public static String queryUserState=HEADER+"/tyjserver/badge/queryUserState";
	/**
	 *获取照片审核的图片
	 *
	 * appGetUserBadge*/
	public static String appGetUserBadge=HEADER+"/tyjserver/bade/appGetUserBadge";

	/***
	 * 提交大神认证图片
	 * ***/
	public static String userGetBadge=HEADER+"/tyjserver/badge/userGetBadge";

	/***
	 * 获取个人简介信息（ios提供接口）
	 * ***/
	public static String brief= HEADER+"/tyjserver/biog/brief";

	/***
	 *　保存个人简历信息
	 * **/
	public static String editBrief=HEADER+"/tyjserver/biog/editBrief";

	/**获取个人简介中的奖项*/
	public static String prize=HEADER+"/tyjserver/biog/prize";

	/**将奖项添加到个人简介界面Url*/
	public static String addPrize=HEADER+"/tyjserver/biog/addPrize";

	/**编辑奖项url*/
	public static String editPrize= HEADER+"/tyjserver/biog/editPrize";

	/**删除奖项url*/
	public static String  delPrize=HEADER+"/tyjserver/biog/delPrize";

	/**艺术博文头像url*/
	public static String artDetailTouXiang=HEADER+"/tyjserver/artc/liker";

	/**艺术博文关注Url*/
	public static String artAttention = HEADER + "/tyjserver/appUser/addFriend";

	/**
	 * 艺术博文获取评论
	 */
	public static String getArtPinglun=HEADER+"/tyjserver/artc/getComments";

	/**
	 * 获取点赞的头像
	 */
	public static String getArtZanDeatail=HEADER+"/tyjserver/artc/likeUser";

	/**
	 * 艺术博文发表评论
	 */
	public static String postArtPinglun=HEADER+"/tyjserver/artc/comment";

	/**
	 * 艺术博文删除评论接口
	 * userId	用户id
	 * commentId	评论id
	 */
	public static String delComment=HEADER+"/tyjserver/artc/delComment";
	/**艺术博文举报*/
	public static String reportArts=HEADER+"/tyjserver/artc/report";
	/**
	 * 微信分享
	 */
	public static String WXInfoUrl=HEADER+"/tyjserver/share/wx_blog.jsp";

	/**
	 * 微信分享个人主页的连接
	 */
	public static String WXPersonalInfoUrl= HEADER+"/tyjserver/home/index.jsp";

	/**
	 * 微信分享画册的连接
	 */
	public static String WXHuaCeInfoUrl= HEADER+"/tyjserver/swiper/album.jsp";

	/**
	 * 获取艺术动弹消息列表
	 */
	public static String GetInformation = HEADER+"/tyjserver/artc/inform";
	/***
	 *修改修改密码时候检测密码是否正确
	 * **/
	public static String checkOldPwd=HEADER+"/tyjserver/appUser/checkOldPwd";



	/**
	 * Resolves to exactly the same URL as SendVerifyFindPwd near the top of the class. The two
	 * names differ only in the case of their first letter. A path change must be made in both
	 * fields, or callers using different names will start hitting different addresses.
	 */
	public static String sendVerifyFindPwd=HEADER+"/tyjserver/appUser/sendVerifyFindPwd";

	/**
	 * Same appUser/checkSend URL as checkSend above, and the same one held by checkSellerSend and
	 * SellorcheckSend further down. Four independent fields hold one address, and each is
	 * initialized separately, so none of them follows a change to another.
	 */
	public static String checkSendLogin=HEADER+"/tyjserver/appUser/checkSend";
	/***
	 * 修改密码
	 * **/
	public static  String updatePwd=HEADER+"/tyjserver/appUser/updatePwd";

	/**
	 * 动弹通知
	 *
	 * clearInform新增加清空
	 *
	 * delInform删除
	 */
	public static String ClearInform=HEADER+"/tyjserver/artc/clearInform";

	/**
	 * Part of the artc inform group together with ClearInform above and informCount below.
	 * GetInformation, further up, reads the list in that same group, so the four artc inform paths
	 * move together if the group is renamed.
	 */
	public static String delInform=HEADER+"/tyjserver/artc/delInform";

	/**
	 * Count endpoint for the artc inform group. It shares no path with the sysInfm count endpoints
	 * or with the mess group's getNum, which serve separate message groups on the server.
	 */
	public static String informCount=HEADER+"/tyjserver/artc/informCount";

	/**
	 * 创建充值的订单
	 */
	public static String createOrder=HEADER+"/tyjserver/acct/rechargeDispatchCenter";

	/**微信请求支付费*/
	public static String Wxpay=HEADER+"/tyjserver/acct/wxPayRequest";
	/**请求订单是否支付完成*/
	public static String WXPaySuccess=HEADER+"/tyjserver/acct/wxPaySuccessQuery";
	/**支付宝支付*/
	public static String sedrecharge=HEADER+"/tyjserver/payment/appAliyPayResponseDispatcher";

	/**
	 * Sits in the acct group next to WXPaySuccess. The recharge request sedrecharge, just above,
	 * sits in the payment group instead, so these neighbouring fields reach two different path
	 * groups.
	 */
	public static String ZFBPaySuccess=HEADER+"/tyjserver/acct/appSuccessRequest";
	/**查询充值请求*/
	public static String selectRecharge=HEADER+"/tyjserver/acct/appRechargeRecordQuery";

	/**查询消费请求*/
	public static String appConsumeRecordQuery=HEADER+"/tyjserver/acct/appConsumeRecordQuery";
	/**
	 * app启动请求
	 */
	public static String SendAppStart=HEADER+"/tyjserver/appUser/record";



	/**
	 * 审核信息
	 */
	public static String getInfmVerify=HEADER+"/tyjserver/sysInfm/getInfmVerify";


	/**
	 * 获取关注和我的信息
	 * 	无需审核消息获取
	 */
	public static String getInfmFocusUser=HEADER+"/tyjserver/sysInfm/getInfmFocusUser";
	/**
	 * 删除系统消息和我的关注
	 */

	public static String delInfmSystem=HEADER+"/tyjserver/sysInfm/delInfmSystem";
	/**
	 * 获取关注和我的的数目
	 */

	public static String  getInfmFocusUserCount=HEADER+"/tyjserver/sysInfm/getInfmFocusUserCount";
	/**
	 * 获取信息的数目
	 */
	public static String  getInfmVerifyCount=HEADER+"/tyjserver/sysInfm/getInfmVerifyCount";
	/**
	 * Belongs to the sysInfm group, between the verify-count and system-count entries. Its two
	 * spaces after the type are only layout, and it is built the same way as the other fields.
	 */
	public static String  setHasread=HEADER+"/tyjserver/sysInfm/setHasread";
	/**
	 * 获取系统消息的数量
	 */
	public static String  getInfmSystemCount=HEADER+"/tyjserver/sysInfm/getInfmSystemCount";
	/**
	 *获取需要推荐的人员
	 * appQueryRecomMess*/
	public static String appQueryRecomMess=HEADER+"/tyjserver/bade/appQueryRecomMess";
	/**
	 * appFriendRecom
	 * 发送推荐
	 * */
	public static String appFriendRecom=HEADER+"/tyjserver/bade/appFriendRecom";

	/**
	 * 定制地址
	 */
	public static String qrcode=HEADER+"/tyjserver/share/index.jsp?userId=";

	/**查询订单种类**/
	public static String findOnlineGoods=HEADER+"/tyjserver/goods/findOnlineGoods";
	/**
	 * 第三方登录
	 */
	public static String thirdLogin=HEADER+"/tyjserver/thlo/thirdLogin";
	/**更新新增收货地址*/
	public static String saveReceiveAddr=HEADER+"/tyjserver/buyer/saveReceiveAddr";
	/**
	 * Seller-side address path in the seller group. The segments uploade and Receve are part of
	 * the server path exactly as written and must be kept as they are for the URL to match.
	 */
	public static String uploadeShopReceve=HEADER+"/tyjserver/seller/uploadeShopReceve";
	/**
	 * Counterpart in the seller group to uploadeShopReceve. This path uses Receive while the
	 * upload entry uses Receve, so neither string can be derived from the other by a rule.
	 */
	public static String queryShopReceive=HEADER+"/tyjserver/seller/queryShopReceive";
	/**
	 * 第三方登录时完善用户账号信息
	 */
	public static String writeThirdInfo=HEADER+"/tyjserver/thlo/writeThirdInfo";
	/**
	 * 第三方登录时点击发送验证码
	 */
	public static String thirdSendVerify=HEADER+"/tyjserver/thlo/thirdSendVerify";

	/**
	 * 买家增加地址name
	 * nfo?userId=&receName=&contactPhone=&postcode&reProvince&reCity&reCounty&reStreet&signDefault
	 */
	public static String getReceive=HEADER+"/tyjserver/buyer/getReceive";
	/**设置用户默认地址*/
	public static String signDefault=HEADER+"/tyjserver/buyer/signDefault";

	/**地址编辑*/
	public static String editReceiveAddr=HEADER+"/tyjserver/buyer/editReceiveAddr";
	/**地址删除*/
	public static String delReceiveAddr=HEADER+"/tyjserver/buyer/delReceiveAddr";
	/**
	 * Buyer account record path. getYuanBaoRecord follows with its own path, so the two record
	 * kinds are fetched by separate requests. Neither matches queryBillList or findAcctByUserId,
	 * which are other buyer-side record paths.
	 */
	public static String getAcctRecord=HEADER+"/tyjserver/buyer/getAcctRecord";
	/**
	 * Sibling of getAcctRecord in the buyer group, with its own final segment.
	 */
	public static String getYuanBaoRecord=HEADER+"/tyjserver/buyer/getYuanBaoRecord";

	/**
	 * Seller banner upload in the seller group. Like the other seller entries, it uses the server
	 * base, not the admin base.
	 */
	public static String appUploadBanner=HEADER+"/tyjserver/seller/appUploadBanner";
	/**
	 * Seller account message query. appQueryAcctRecord, further down, is a different path in the
	 * same seller group, and queryBill is a third, so the three seller account reads are not
	 * interchangeable.
	 */
	public static String appQueryAcctMess=HEADER+"/tyjserver/seller/appQueryAcctMess";
	/**
	 * Path goods/viewDetails. goodsImages and similarGoods, just below, each have their own goods
	 * path, so product details, the image carousel and recommendations are three separate
	 * requests.
	 */
	public static String viewDetails=HEADER+"/tyjserver/goods/viewDetails";
	/**
	 * Built the same way as its neighbours. The class holds no parameter names for any endpoint,
	 * so the request body for this one is defined entirely by the caller.
	 */
	public static String suGoods=HEADER+"/tyjserver/goods/suGoods";

	/**
	 * 获取商品轮播大图
	 */
	public static String goodsImages=HEADER+"/tyjserver/goods/goodsImages";

	/**
	 * 获取推荐列表
	 */
	public static String similarGoods=HEADER+"/tyjserver/goods/similarGoods";
	/***
	 *卖家查询自己的账户记录
	 * **/
	public static String queryBill=HEADER+"/tyjserver/seller/queryBill";
	/***
	 *卖家查询买家账户记录
	 * **/
	public static String queryBillList=HEADER+"/tyjserver/buyer/queryBillList";
	/***
	 *卖家查询账户信息
	 * **/
	public static String appQueryAcctRecord=HEADER+"/tyjserver/seller/appQueryAcctRecord";
	/**获取默认地址*/
	public static String getDefault=HEADER+"/tyjserver/buyer/getDefault";
	/**
	 * 是否绑定了邀请关系
	 */
	public static String isBinding=HEADER+"/tyjserver/active/isBinding";
	/**
	 * The only field in the class that uses the code path group. Renaming that group on the server
	 * touches just this string.
	 */
	public static String queryUserInfo=HEADER+"/tyjserver/code/queryUserInfo";
	/**
	 * Shop count path in the seller group. appQueryShopMain, further down, reads shop main data
	 * from the same group but at a different segment.
	 */
	public static String appCountShop=HEADER+"/tyjserver/seller/appCountShop";
	/**
	 * Phone registration check in the appUser group. RegistUrl, near the top, saves the user at a
	 * separate appUser path, so checking a number and registering it are two distinct requests.
	 */
	public static  String checkPhoneReg=HEADER+"/tyjserver/appUser/checkPhoneReg";
	/**
	 * Path goods/searchGoods. searchGoodsInfo, further down, uses goods/searchGoodsInfo, so the
	 * two goods searches are different URLs and cannot stand in for each other.
	 */
	public static String searchGoods=HEADER+"/tyjserver/goods/searchGoods";

	/**
	 * 根据店铺查询商品
	 */
	public static String shopGoods=HEADER+"/tyjserver/goods/shopGoods";
	/**
	 * Shop search in the seller group. searchGoods, just above, searches in the goods group
	 * instead.
	 */
	public static String appSearchShop=HEADER+"/tyjserver/seller/appSearchShop";
	/**
	 * Order creation at order/create. appCreateRecOrdr, appCreateCauOrdr and appCreateAuthOrder,
	 * further down, are further creation paths in the same order group, each a separate URL.
	 */
	public static String create=HEADER+"/tyjserver/order/create";
	/**
	 * Sits in the active group with isBinding above and queryRelation and queryCode further down.
	 * Those four fields are the invitation-relation paths that share that group.
	 */
	public static String bindingInviteRelation=HEADER+"/tyjserver/active/bindingInviteRelation";
	/**
	 * Cart save in the buyer group. nowBuy, just below, is a separate buyer path and does not
	 * reuse this URL.
	 */
	public static String saveCart=HEADER+"/tyjserver/buyer/saveCart";

	/**立即购买**/
	public static String nowBuy=HEADER+"/tyjserver/buyer/nowBuy";

	/**
	 * Lookup in the buyer group beside saveCart and getCarts. How the goods id is passed is not
	 * fixed in this class and is up to the caller.
	 */
	public static String getCartByGoodsId=HEADER+"/tyjserver/buyer/getCartByGoodsId";

	/**查询账户收支记录**/
	public static String findAcctByUserId=HEADER+"/tyjserver/buyerMess/findAcctByUserId";

	/**
	 * 卖家信息
	 */

	public static String appQueryShopMain=HEADER+"/tyjserver/seller/appQueryShopMain";
	/***
	 * 更新店铺
	 * **/
	public static String updateShop=HEADER+"/tyjserver/seller/updateShop";

	/**
	 * 判断商品是否被收藏
	 */
	public static String isGoodsCollect=HEADER+"/tyjserver/buyer/isGoodsCollect";

	/**
	 * 获取买家订单
	 */
	public static String GetBuyerOrders = HEADER+"/tyjserver/order/borders";
	/**
	 * 删除订单
	 */
	public static String DeleteBuyerOrders = HEADER+"/tyjserver/order/delete";
	/**
	 * Maps to order/extended, so the field name and the last path segment differ. Search by the
	 * path string when tracing which server call this field reaches.
	 */
	public static String longReceived=HEADER+"/tyjserver/order/extended";
	/**
	 * Path order/payCheck, a separate URL from order/pay, which is defined further down as pay.
	 */
	public static String payCheck=HEADER+"/tyjserver/order/payCheck";
	/**
	 * 确认收货
	 */
	public static String  confirmReceived=HEADER+"/tyjserver/order/confirm";
	/**
	 * 提醒发货修改发货状态
	 */
	public static String RemindDelivery=HEADER+"/tyjserver/order/reminder";
	/**
	 * One of the order-group fields between confirmReceived and GetSellorOrders. It has its own
	 * modifyNote segment and shares that path with no other field.
	 */
	public static String  modifyNote=HEADER+"/tyjserver/order/modifyNote";
	/**
	 * 获取卖家订单
	 */
	public static String GetSellorOrders = HEADER+"/tyjserver/order/sorders";
	/**
	 * 获取买家余额和盈币
	 */
	public static String QueryBuyerInfo = HEADER+"/tyjserver/seller/queryAcct";
	/**
	 * 获取我的收藏的藏品
	 */
	public static String GetBuyerCollections = HEADER+"/tyjserver/goods/collecGoods";
	/*
	 * 获取买家收藏的店铺
	 */
	public static String GetBuyerCollecShops = HEADER+"/tyjserver/buyer/queryCollectShop";


	/**
	 * 退货，发送快递信息
	 */
	public static String SendBackTransportInfo = HEADER + "/tyjserver/backGoods/backGoods";

	/**
	 * 退货，发送客户信息（退多少期盼..）
	 */
	public static String SendBackReasonInfo = HEADER + "/tyjserver/backGoods/applyBackGoods";
	/**
	 * 取消退货状态
	 */
	public static String CancleBackGood = HEADER + "/tyjserver/backGoods/cancelBackGoods";
	/**
	 * 查询退货信息
	 */
	public static String GetSearchbackGood = HEADER + "/tyjserver/backGoods/getBackGoodsDetails";

	/**
	 * 获取商品列表
	 */
	public static String findSelledGoods = HEADER +"/tyjserver/goods/findSelledGoods";
	/**
	 * 修改购物车状态
	 */
	public static String changeItemState = HEADER +"/tyjserver/buyer/changeItemState";
	/**
	 * 商品从上架到下架
	 */
	public static String offTheShelf = HEADER +"/tyjserver/goods/offTheShelf";
	/**
	 * 删除单个商品信息
	 */
	public static String delGoodsInfo = HEADER +"/tyjserver/goods/delGoodsInfo";
	/**
	 * 从下架到上架
	 */
	public static String reShelfGoods = HEADER +"/tyjserver/goods/reShelfGoods";
	/**
	 * 购物车创建订单
	 */
	public static String appCreateRecOrdr=HEADER+"/tyjserver/order/appCreateRecOrdr";

	/**
	 * 搜索商品信息
	 */
	public static String searchGoodsInfo=HEADER+"/tyjserver/goods/searchGoodsInfo";

	/**
	 * Buyer-group deletion path. delCarts and delInvalidCart, further down, are other buyer
	 * deletions with different paths.
	 */
	public static String delShopItem = HEADER + "/tyjserver/buyer/delShopItem";
	/**
	 * 请求支付信息
	 */
	public static String appReqPayInfo=HEADER+"/tyjserver/payt/appReqPayInfo";
	/**
	 * 获取下架列表
	 */
	public static String findOffedShelfGoods =  HEADER + "/tyjserver/goods/findOffedShelfGoods";
	/**
	 * 购买点击支付
	 */
	public static String pay =  HEADER + "/tyjserver/order/pay";
	/**
	 * appAliPayReq
	 * app支付*/
	public static String appAliPayReq= HEADER + "/tyjserver/payment/appAliPayReq";
	/**
	 * 微信支付
	 * appWxPayReq*/
	public static String appWxPayReq= HEADER + "/tyjserver/payment/appWxPayReq";
	/**
	 * 唯然透交费*/
	public static String appCreateCauOrdr= HEADER + "/tyjserver/order/appCreateCauOrdr";
	/**
	 * 唯然透支付*/
	public static String appCauOrdrPay= HEADER + "/tyjserver/order/appCauOrdrPay";

	/**
	 * 验证卖家流水账户支付密码
	 */
	public static String checkSelAcctPwd=HEADER+"/tyjserver/seller/checkSelAcctPwd";

	/**
	 * Uses the sellerAcct group. SearchSellorPPwd, further down, checks a similar password through
	 * the shopAcct group, and the two groups are distinct server paths.
	 */
	public static String existsSellerAcctPwd=HEADER+"/tyjserver/sellerAcct/existsSellerAcctPwd";
	/**
	 * Set step of the sellerAcct group. SetSellorPPwd, further down, goes to
	 * shopAcct/setShopAcctPwd instead.
	 */
	public static String setSellerAcctPwd=HEADER+"/tyjserver/sellerAcct/setSellerAcctPwd";

	/**忘记卖家收支密码*/
	public static String forgetSellerAcctPwdSend=HEADER+"/tyjserver/sellerAcct/forgetSellerAcctPwdSend";

	/**
	 * The fourth field holding appUser/checkSend. Changing that path means updating checkSend,
	 * checkSendLogin, this field and SellorcheckSend together.
	 */
	public static String checkSellerSend=HEADER+"/tyjserver/appUser/checkSend";

	/**
	 * Check step in the sellerAcct group, mirrored by ChangePwdcheckSend in the shopAcct group.
	 * The tab after the type is only spacing.
	 */
	public static String	checkSelPwdOrIdent=HEADER+"/tyjserver/sellerAcct/checkSelPwdOrIdent";

	/**
	 * Closes the sellerAcct group, whose fields cover the exists, set, forget-send, check and
	 * update paths, each at its own URL.
	 */
	public static String updateSellerAcctPwd=HEADER+"/tyjserver/sellerAcct/updateSellerAcctPwd";



	/**
	 * The field name says customer, but the path is backGoods/getSellerBackGoodsInfo. Go by the
	 * path when matching this field to server behaviour.
	 */
	public static String getSellerCustomerInfo=HEADER+"/tyjserver/backGoods/getSellerBackGoodsInfo";
	/**
	 * Detail counterpart of getSellerCustomerInfo, also in the backGoods group, with
	 * getSellerBackGoodsDetails as its last segment.
	 */
	public static String getGetSellerCustomerDetail=HEADER+"/tyjserver/backGoods/getSellerBackGoodsDetails";
	/**
	 * Seller-side path in backGoods. The other backGoods paths above are SendBackTransportInfo,
	 * SendBackReasonInfo, CancleBackGood and GetSearchbackGood, and getBackGoodsInfo follows
	 * further down.
	 */
	public static String confirmBackGoods=HEADER+"/tyjserver/backGoods/confirmBackGoods";
	/**用户行为请求 */
	public static String saveBehaviorRecord=HEADER+"/tyjserver/logs/saveBehaviorRecord";
	/**
	 * Path goods/verifyTag. Unlike the tag endpoints built on the wrt group, this one sits in the
	 * goods group.
	 */
	public static String verifyTag=HEADER+"/tyjserver/goods/verifyTag";
	/**
	 * Paired with modifyText just below. Both are in the goods group and differ only in the verb
	 * of the last segment.
	 */
	public static String uploadText=HEADER+"/tyjserver/goods/uploadText";
	/**
	 * Counterpart of uploadText, at goods/modifyText.
	 */
	public static String modifyText=HEADER+"/tyjserver/goods/modifyText";
	/**
	 * Same seller/sellerSession URL as saveSellerSession above, so the two fields must be kept in
	 * step.
	 */
	public static String sellerSession=HEADER+"/tyjserver/seller/sellerSession";
	/**
	 * Path goods/manaGoods. getCangPinInfoM and getXiangQingInfoM, earlier in the class, use
	 * manaDetailsInfo and manaDetailsImg instead.
	 */
	public static String manaGoods=HEADER+"/tyjserver/goods/manaGoods";
	/**
	 * Path goods/unShelveGoods. This is separate from offTheShelf above, although both sit in the
	 * goods group.
	 */
	public static String unShelveGoods=HEADER+"/tyjserver/goods/unShelveGoods";
	/**
	 * Same goods/putAwayGoods URL as sendFinish above.
	 */
	public static String putAwayGoods=HEADER+"/tyjserver/goods/putAwayGoods";
	/**
	 * Path goods/delGoods. delGoodsInfo and delCollect are different goods paths, so the three
	 * deletions are not interchangeable.
	 */
	public static String delGoods=HEADER+"/tyjserver/goods/delGoods";

	/**验证商家支付密码是否存在*/
	public static String SearchSellorPPwd=HEADER+"/tyjserver/shopAcct/existsShopAcctPwd";
	/**设置商家支付密码*/
	public static String SetSellorPPwd=HEADER+"/tyjserver/shopAcct/setShopAcctPwd";
	/**卖家忘记密码*/
	public static String SendChangeSellorPPwd=HEADER+"/tyjserver/shopAcct/forgetShopAcctPwdSend";
	/**通用验证码*/
	public static String SellorcheckSend=HEADER+"/tyjserver/appUser/checkSend";
	/**检查商家支付密码*/
	public static String ChangePwdcheckSend=HEADER+"/tyjserver/shopAcct/checkShopPwdOrIdent";
	/**检查卖家支付密码是否可用*/
	public static String CheckSellorPwd=HEADER+"/tyjserver/shopAcct/checkShopAcctPwd";
	/**修改卖家的支付密码*/
	public static String ChangeSellorPwd=HEADER+"/tyjserver/shopAcct/updateShopAcctPwd";
	/**
	 * Same buyer/queryAcct URL as getBuyerMoney above. QueryBuyerInfo points at seller/queryAcct,
	 * which is a different path despite the buyer wording in its name.
	 */
	public static String queryAcct=HEADER+"/tyjserver/buyer/queryAcct";
	/**
	 * The field name speaks of returning goods, but the path is order/getReturnOrderInfo, in the
	 * order group rather than backGoods.
	 */
	public static String BuyerReturnGoods=HEADER+"/tyjserver/order/getReturnOrderInfo";
	/**
	 * Path backGoods/getBackGoodsInfo. getSellerCustomerInfo is the seller-side path in the same
	 * group.
	 */
	public static String getBackGoodsInfo=HEADER+"/tyjserver/backGoods/getBackGoodsInfo";

	/**
	 * 获取购物车里的商品信息
	 */
	public static String getCarts=HEADER+"/tyjserver/buyer/getCarts";
	/**
	 * 删除标记为“无效”的购物车列表
	 */
	public static String delInvalidCart=HEADER+"/tyjserver/buyer/delInvalidCart";

	/**
	 * Differs from changeItemState above: this field is buyer/changeCartState, and that one is
	 * buyer/changeItemState.
	 */
	public static String changeCartState=HEADER+"/tyjserver/buyer/changeCartState";
	/**
	 * Buyer cart deletion path, separate from both delInvalidCart above and delShopItem further
	 * up.
	 */
	public static String delCarts=HEADER+"/tyjserver/buyer/delCarts";
	/**
	 * Ends in queryBillDetail, the same last segment as buyAcctDetail below. Only the seller or
	 * buyer group tells the two URLs apart, so copying one to make the other needs that group
	 * changed.
	 */
	public static String sellerAcctDetail=HEADER+"/tyjserver/seller/queryBillDetail";
	/**
	 * Buyer counterpart of sellerAcctDetail, at buyer/queryBillDetail.
	 */
	public static String buyAcctDetail=HEADER+"/tyjserver/buyer/queryBillDetail";





	/**收藏商品*/
	public static String collectGoods=HEADER+"/tyjserver/buyer/collectGoods";
	/**取消收藏*/
	public static String cancelGoodsCollect=HEADER+"/tyjserver/buyer/cancelGoodsCollect";

	/**创建相册 */
	public static String GetXiangCeID=HEADER+"/tyjserver/userAlbum/createUserAlbum";
	/**上传相册图片*/
	public static String UpLoadXiangP=HEADER+"/tyjserver/userAlbum/uploadUserPhoto";
	/**上传模板*/
	public static String UpLoadMoBan=HEADER+"/tyjserver/userAlbum/useLayout";
	/**展示模板*/
	public static String ShowMoban1=HEADER+"/tyjserver/swiper/photo_album_1.jsp";
	/**
	 * The second of three template pages whose paths differ only in the trailing digit. Nothing
	 * here builds the page name from a number, so a new template needs another field.
	 */
	public static String ShowMoban2=HEADER+"/tyjserver/swiper/photo_album_2.jsp";
	/**
	 * The third template page. ShowMoban1 through ShowMoban3 are the only template page URLs in
	 * this class.
	 */
	public static String ShowMoban3=HEADER+"/tyjserver/swiper/photo_album_3.jsp";
	/**删除相册*/
	public static String deleteXc=HEADER+"/tyjserver/userAlbum/deleteUserAlbum";
	/**
	 * 获取音乐信息
	 */
	public static String getAllMusic = HEADER+"/tyjserver/userAlbum/getAllMusicInfo";
	/**
	 * Layout list in the userAlbum group. UpLoadMoBan, above, goes to userAlbum/useLayout, a
	 * separate path.
	 */
	public static String getAllMB=HEADER+"/tyjserver/userAlbum/getAllLayoutInfo";
	/**
	 * Path userAlbum/saveUserAlbumInfo. It is not the same as UpdateXCFM, which sets only the
	 * cover at setAlbumCoverUrl.
	 */
	public static String SaveXCInfo=HEADER+"/tyjserver/userAlbum/saveUserAlbumInfo";
	/**
	 * Path userAlbum/delUserPhoto. deleteXc, above, goes to deleteUserAlbum, a different path.
	 */
	public static String DeleteXCPIC=HEADER+"/tyjserver/userAlbum/delUserPhoto";
	/**
	 * Same userAlbum/getAllMusicInfo URL as getAllMusic above. The two names differ only in the
	 * case of their first letter.
	 */
	public static String GetAllMusic=HEADER+"/tyjserver/userAlbum/getAllMusicInfo";
	/**
	 * Path userAlbum/updateMusicInfo. GetAlbumMusic, further up, uses the separate artaMusic
	 * group.
	 */
	public static String UpdateMusic=HEADER+"/tyjserver/userAlbum/updateMusicInfo";
	/**修改相册封面*/
	public static String UpdateXCFM=HEADER+"/tyjserver/userAlbum/setAlbumCoverUrl";
	/**获取一个相册*/
	public static String GetOneXiangCe=HEADER+"/tyjserver/userAlbum/getUserAlbum";
	/**
	 * Plural of GetOneXiangCe: getUserAlbums here against getUserAlbum there, so one letter
	 * separates the two URLs.
	 */
	public static String GetAllXiangCe=HEADER+"/tyjserver/userAlbum/getUserAlbums";
	/**
	 * Path userAlbum/sortUserPhoto. sendOrder, earlier, sorts goods images at goods/sortGoodImage,
	 * a different path.
	 */
	public static String UpdateSort=HEADER+"/tyjserver/userAlbum/sortUserPhoto";
	/**
	 * Path active/inviter, in the active group with the invitation relation fields such as
	 * isBinding and bindingInviteRelation.
	 */
	public static String YQFriendRegist=HEADER+"/tyjserver/active/inviter";



	/**
	 * 立即邀请
	 */
	public static String InviteNow = HEADER+"/tyjserver/login/share_reg.jsp";
	/**
	 * 底部广告动画页面获取
	 */
	public static String oldNew = HEADER+"/tyjserver/active/invite_frends.jsp";


	/**
	 * 艺评快报URL
	 */
	public static String getNewsArtInterview = HEADER+"/tyjserver/2017.2.6/news/news";

	/**
	 * 资讯评论列表获取
	 */
	public static String getCommentsByNewsId = HEADER+"/tyjserver/2017.2.6/news/getCommentsByNewsId";
	/**
	 * 资讯评论添加
	 */
	public static String publishComment = HEADER+"/tyjserver/2017.2.6/news/publishComment";
	/**
	 * 获取点赞的人
	 */
	public static String getLikeState = HEADER+"/tyjserver/2017.2.6/news/getLikeState";
	/**
	 * 点赞
	 */
	public static String likeNews = HEADER+"/tyjserver/2017.2.6/news/likeNews";
	/**
	 * 推荐
	 */
	public static String getClearNews = HEADER+"/tyjserver/2017.2.6/news/news";
	/**
	 * 评论删除
	 */
	public static String delCommentById = HEADER+"/tyjserver/2017.2.6/news/delCommentById";

	/**
	 * A jsp page in the share folder, like WXInfoUrl. It is a page address rather than one of the
	 * tyjserver data paths.
	 */
	public static String  NewsDetailInfoUrl=HEADER+"/tyjserver/share/wx_news.jsp";

	/**
	 * Second page in the share folder for news, differing from NewsDetailInfoUrl only in its page
	 * name.
	 */
	public static String CultureItemsInfoUrl=HEADER+"/tyjserver/share/wx_news_items.jsp";

	/**
	 * Third share-folder news page, alongside NewsDetailInfoUrl and CultureItemsInfoUrl.
	 */
	public static String lookAndUnderstand=HEADER+"/tyjserver/share/wx_news_img.jsp";
	/**
	 * queryConcerMess
	 * <p>
	 * 关注-查询
	 */
	public static String queryfocuseMess = HEADER+"/tyjserver/mess/queryConcerMess";

	/**
	 * querySystemMess 系统
	 */
	public static String querySystemMess = HEADER+"/tyjserver/mess/querySystemMess";

	/**
	 * queryFabulousMess 赞
	 */
	public static String queryFabulousMess = HEADER+"/tyjserver/mess/queryFabulousMess";

	/**
	 * queryCommentMess 评论
	 */
	public static String queryCommentMess = HEADER+"/tyjserver/mess/queryCommentMess";

	/**
	 * queryCollectMess 画收删除
	 */
	public static String queryCollectMess = HEADER+"/tyjserver/mess/queryCollectMess";

	/**
	 * getNum 出获取消息数量
	 */
	public static String getNum = HEADER+"/tyjserver/mess/queryUnreadMess";

	/**
	 * pullNotify 点击出现通知
	 */
	public static String pullNotify = HEADER+"/tyjserver/mess/pullNotify";

	/**
	 * updateReadState 点击条目更新已读未读状态
	 */
	public static String updateReadState = HEADER+"/tyjserver/mess/updateReadState";
	/**
	 *queryInviteMess 邀请成功
	 */
	public static String queryInviteMess=HEADER+"/tyjserver/mess/queryInviteMess";
	/**
	 * 绑定通知信息获取
	 */
	public static String getArtAllMessage = HEADER+"/tyjserver/mess/queryArtMessDetail";
	/**
	 * //删除消息
	 *
	 * 		请求方式 : Post
	 * 		请求参数：
	 * 			userId  	   	 : 用户的id
	 * 			messId	 : 消息的id
	 * 			getItemId : 用户的id(String 多个id以逗号分隔)
	 */

	public static String batchDeletMess=HEADER+"/tyjserver/mess/batchDeletMess";
	/***
	 *最新的艺术圈消息请求接口
	 * **/
	public static String GetArtNewMess=HEADER+"/tyjserver/mess/queryArtMess";
	/**
	 * Creation path in the order group, paired by name with orderAuthPay just below. This matches
	 * the appCreateCauOrdr and appCauOrdrPay pair earlier in the class.
	 */
	public static String appCreateAuthOrder=HEADER+"/tyjserver/order/appCreateAuthOrder";
	/**
	 * Pairs with appCreateAuthOrder. Both share the order group, and each has its own URL.
	 */
	public static String orderAuthPay=HEADER+"/tyjserver/order/orderAuthPay";
	/**与文件ID请求相关的行为信息*/
	public static String getWrtInfo=HEADER+"/tyjserver/wrt/getWrtInfo";

	/**用户行为保存*/
	public static String sendUserBehavior=ADMIN_HEADER+"/tyjadmin/WriteLogs/saveAppBehaviorRecord";


	/**APPl日志保存存*/
	public static String saveAppLogs=ADMIN_HEADER+"/tyjadmin/WriteLogs/saveAppLogs";

	/**查看理评*/
	public static String previewWorksInfo=HEADER+"/tyjserver/wrt/previewWorksInfo";


	/**查找邀请关系*/
	public static String queryRelation=HEADER+"/tyjserver/active/queryRelation";
	/**
	 * Path active/queryCode, next to queryRelation and queryRebate in the same group.
	 */
	public static String queryCode=HEADER+"/tyjserver/active/queryCode";
	/**查询我的邀请收益*/
	public static String queryRebate=HEADER+"/tyjserver/active/queryRebate";
	/**
	 * A jsp page in the active folder rather than a data path. It is built on the server base like
	 * the data endpoints.
	 */
	public static String Shoptoshare=HEADER+"/tyjserver/active/shop_share.jsp";
	/**
	 * A page in the active folder whose page name, quit_buy, differs from the field name. Go by
	 * the path when locating the page.
	 */
	public static String Goodtoshare=HEADER+"/tyjserver/active/quit_buy.jsp";
	/**
	 * Path buyer/queryMoneyRecord. It is separate from getAcctRecord and queryBillList, the other
	 * buyer record paths.
	 */
	public static String SmallMoneydetails=HEADER+"/tyjserver/buyer/queryMoneyRecord";
	/**
	 * Same active/invite_frends.jsp URL as oldNew above.
	 */
	public static String OldNewshare=HEADER+"/tyjserver/active/invite_frends.jsp";
	/***
	 * 获取我的的所有的作品
	 * **/
	public static String MyWorksLibrary=HEADER+"/tyjserver/workset/getOwnWorksLibInfo";

	/***
	 * 获取我的当天创作的到所有的作品
	 * **/
	public static String MyDayWorksLibrary=HEADER+"/tyjserver/workset/getOwnWorksLibInfoByDay";

	/****
	 * 获取我的作品集的url地址
	 **/
	public static String MyWorksSet=HEADER+"/tyjserver/workset/sets";
	/****
	 * 获取我的作品集的作品数量
	 **/
	public static String MyWorksNumbers=HEADER+"/tyjserver/wrt/getWrtCount";
	/***
	 * 将作品id集合添加到作品集中url
	 **/
	public static String AddworkIdstoSet=HEADER+"/tyjserver/workset/add";


	/**
	 * 分享到作品集列表
	 */
	public static String Shareworkset=HEADER+"/tyjserver/works/set_list.jsp";

	/**
	 * 作品集详情
	 */
	public static String Shareworksetdetail=HEADER+"/tyjserver/works/work_buy.jsp";

	/**
	 * 请求所有的作品集
	 */
	public static String RequestallSets=HEADER+"/tyjserver/workset/workSetInfos";
	/**
	 * 请求收藏的作品集
	 */
	public static String RequestcollectSets=HEADER+"/tyjserver/workset/worksSetColl";

	/**
	 * 通过作品集ID获取作品集的信息URL
	 */
	public static String getWorkForId=HEADER+"/tyjserver/workset/sets";

	/**
	 *通过作品集ID获取作品集的信息URL
	 */
	public static String getWorks=HEADER+"/tyjserver/workset/works";


	/**
	 *发布作品集
	 * 作品集数据上传 json上传到server
	 *
	 */
	public static String publishedWork=HEADER+"/tyjserver/workset/publish";

	/**
	 * 上传图片并替换json数据接口
	 */
	public static String publishedWorkImg=HEADER+"/tyjserver/workset/upload";

	/***
	 *删除作品集 url
	 **/
	public static String delWorks=HEADER+"/tyjserver/workset/delete";


	/***
	 *创建作品集 url
	 **/
	public static String workscreate=HEADER+"/tyjserver/workset/create";

	/**
	 * 作品集编辑接口
	 */
	public static String update=HEADER+"/tyjserver/workset/update";

	/**
	 * 作品集评论列表获取
	 */
	public static String worksetComment=HEADER+"/tyjserver/workset/comment";
	/**
	 * 作品集添加评论
	 */
	public static String worksetAddComment=HEADER+"/tyjserver/workset/addComment";

	/**
	 * 品集回复的评论
	 */
	public static String rePlyComment=HEADER+"/tyjserver/workset/rePlyComment";
	/**
	 * 作品集删除评论
	 */
	public static String worksetDelComment=HEADER+"/tyjserver/workset/delComment";
	/**
	 * 作品集点赞
	 */
	public static String zanComment=HEADER+"/tyjserver/workset/zanComment";
	/**
	 * 获取作品集详情
	 */
	public static String worksetDetail=HEADER+"/tyjserver/workset/detail";
	/**
	 * 获取喜欢作品集的头像
	 */
	public static String wLikedUsers=HEADER+"/tyjserver/workset/wLikedUsers";

	/**
	 * 作品集的点赞功能
	 */
	public static String zanForSet=HEADER+"/tyjserver/workset/zanForSet";
	/**
	 * 作品集的收藏功能
	 */
	public static String collForSet=HEADER+"/tyjserver/workset/collForSet";

	/**
	 * 判断作品集是否被点赞或者收藏
	 */
	public static String workInfo=HEADER+"/tyjserver/workset/setinfo";
	/**判断用户
	 * a已经收藏了某个作品
	 */
	public static String collForWorks=HEADER+"/tyjserver/workset/collSet";

	/**
	 * 作品集的删除
	 */
	public static String delForSet=HEADER+"/tyjserver/workset/delForSet";

	/**
	 * 作品集编辑接口
	 */
	public static String editWork=HEADER+"/tyjserver/workset/edit";

	/**
	 * 批量获取作品
	 */
	public static String worksForSetColl=HEADER+"/tyjserver/workset/worksForSetColl";




	/**
	 * Path wrt/getAccessCount, the last entry in the wrt group. The account and wallet entries
	 * that follow use their own path groups.
	 */
	public static String getAccessCount=HEADER+"/tyjserver/wrt/getAccessCount";


	/*请求支付宝帐号信息url*/
	public static String queryAcctInfo = HEADER+"/tyjserver/account/queryAcctInfo";

	/*支付宝提现请求url*/
	public static String aliWithdrawReq = HEADER+"/tyjserver/account/aliWithdrawReq";

	/*判断是否已绑定支付宝url*/
	public static String isBindAli = HEADER+"/tyjserver/account/isBindAli";

	/*解绑支付宝账号url*/
	public static String unBind = HEADER+"/tyjserver/account/unBind";

	/*绑定支付宝账号url*/
	public static String aliBind = HEADER+"/tyjserver/account/aliBind";

	/*验证账户余额支付密码是否存在url*/
	public static String existsAcctPwd = HEADER+"/tyjserver/account/existsAcctPwd";

	/*设置账户余额支付密码url*/
	public static String setAcctPwd = HEADER+"/tyjserver/account/setAcctPwd";

	/*验证验证码都正确url*/
	public static String checkPwdOrIdent = HEADER+"/tyjserver/account/checkPwdOrIdent";

	/*修改账户余额支付密码url*/
	public static String updateAcctPwd = HEADER+"/tyjserver/account/updateAcctPwd";

	/*忘记突破余额支付密码发送验证码url*/
	public static String forgetPayPwdSend = HEADER+"/tyjserver/appUser/forgetPayPwdSend";

	/*发送修改账户余额支付密码的验证码url*/
	public static String forgetAcctPwdSend = HEADER+"/tyjserver/account/forgetAcctPwdSend";

	/* 请求全部账单url*/
	public static String billList = HEADER+"/tyjserver/account/queryBillList";

	/* 筛选账单url*/
	public static String filterBillList = HEADER+"/tyjserver/account/queryFilteRecord";

	/* 验证账户余额支付密码url*/
	public static String checkAcctPwd = HEADER+"/tyjserver/account/checkAcctPwd";

	/* 查询支付宝提现方起提供的金额url*/
	public static String queryWithdrawAli = HEADER+"/tyjserver/account/queryWithdrawAli";

	/*获取用户签到天数*/
	public static String getSignDayNum=HEADER+"/tyjserver/wallet/getSignSum";
	/*签到-立即签到*/
	public static String userSign=HEADER+"/tyjserver/wallet/sign";



	/* 验证疗能否免费抽奖*/
	public static String queryisFirst=HEADER+"/tyjserver/wallet/freeLottery";
}
