/*
 * Holds the chat emoticon table as two parallel static arrays: faceImgNames lists the bracketed
 * text tokens and faceImgs the drawable resource IDs, matched by position. The class has no
 * methods, so a lookup finds a token's index in faceImgNames and reads faceImgs at that same
 * index. Both arrays are public, mutable static state, so a change made through either one is seen
 * by every caller.
 */
package com.evterel.fragment.artcircle.utils;

import com.example.tyjcustom.R;

/**
 * 聊天表情
 */
public class MsgFaceUtils {

    /**
     * Each token must stay at the same index as its drawable, whose name is emoji_ followed by the
     * token without brackets: index 0 holds [1f60a] and faceImgs[0] is R.drawable.emoji_1f60a.
     * Adding, removing or reordering an entry in only one array shifts every later pair, so the
     * wrong image is shown or a lookup runs past the end of the shorter array. The group comments
     * are labels for readers only; the two lists stay aligned across every group, including the
     * groups that carry no label in faceImgs.
     */
    public static String []faceImgNames=new String[]{
    	"[1f60a]","[1f60c]","[1f60d]","[1f60f]","[1f61a]","[1f61c]","[1f61d]",
    	"[1f62d]","[1f600]","[1f601]","[1f602]","[1f604]","[1f614]","[1f618]","[1f621]",
    	"[1f613]","[1f625]","[1f631]","[1f633]","[1f634]","[1f637]","[1f913]","[263a]",
    	
    	//人物系列
    	"[1f468]","[1f469]","[1f474]","[1f475]","[1f476]","[1f385]","[1f47c]","[1f47b]",
    	
    	//手脚系列
    	"[1f4a9]","[1f4aa]","[1f44a]","[1f44c]","[1f44d]","[1f44e]",
    	"[1f44f]","[1f64f]","[1f446]","[1f447]","[1f448]","[1f449]","[261d]","[270c]",
    	
    	//五官系列
    	"[1f440]","[1f442]","[1f443]","[1f444]",
    	
    	//食物系列
    	"[1f35a]","[1f35e]","[1f35f]","[1f37a]","[1f37b]","[1f354]","[1f373]","[2615]","[1f378]",
    	
    	//常用表情系列
    	"[1f382]","[1f389]","[1f380]","[1f48b]","[1f4af]","[1f4a2]","[1f4a4]",
    	
    	//水果系列
    	"[1f349]","[1f353]","[1f34a]","[1f34e]",
    	
    	//植物系列
    	"[1f338]","[1f339]","[1f340]","[1f384]",
    	
    	//动物系列
    	"[1f40e]","[1f41b]","[1f42d]","[1f42e]","[1f42f]","[1f409]","[1f414]","[1f419]","[1f420]","[1f424]","[1f427]",
    	"[1f428]","[1f433]","[1f435]","[1f436]","[1f437]","[1f54a]",
    	
    	//常用表情系列
    	"[1f3a8]","[1f3b2]","[1f3c6]","[1f3f3]",
    	
    	//常用表情系列
    	"[1f004]","[1f4a6]","[1f4a8]","[1f4b0]","[1f4de]","[1f4e0]","[1f4eb]","[1f4f1]",
    	
    	//电子设备系列
    	"[1f4f7]","[1f5a5]",
    	
    	//常用表情系列
    	"[1f6ac]",
    	
    	//医药系列
    	"[1f48a]",
    	
    	//常用表情系列
    	"[1f48d]",
    	
    	//情人节系列
    	"[1f49d]",
    	
    	//天气系列
    	"[1f302]",
    	
    	//奖章系列
    	"[1f396]",
    	
    	//常用表情系列
    	"[1f463]",
    	
    	//时尚用品系列
    	"[1f484]",
    	
    	//常用表情系列
    	"[1f488]",
    	
    	//医药系列
    	"[1f489]",
    	
    	//情人节系列
    	"[1f493]","[1f511]","[1f512]",
    	
    	"[1f525]",
    	
    	//家居系列
    	"[260e]",
    	
    	"[2b55]",
    	
    	//天气系列
    	"[274c]","[2754]","[2755]","[2b50]","[26a1]","[26c4]","[2600]","[2601]","[2614]","[2728]","[2744]",
    	
    	"[1f45c]","[1f452]","[1f455]","[1f457]","[1f459]","[1f460]","[1f45f]","[1f462]",
    	
    	//常用表情系列
    	"[1f3a4]","[1f3a5]","[1f3b0]","[1f6a4]","[1f6a5]","[1f6a7]","[1f6b2]",
    	
    	//交通工具系列
    	"[1f680]","[1f683]","[1f684]","[1f697]","[26f5]","[2708]",
    	
    	//常用表情系列 建筑系列
    	"[1f3e0]","[1f3e5]","[1f3e6]","[1f3e8]","[1f6b9]","[1f6ba]",
    };
    
	//根据表情文字获得图片路径
	public static int[] faceImgs=new int[]{

    	R.drawable.emoji_1f60a,R.drawable.emoji_1f60c,R.drawable.emoji_1f60d,R.drawable.emoji_1f60f,R.drawable.emoji_1f61a,R.drawable.emoji_1f61c,R.drawable.emoji_1f61d,
    	R.drawable.emoji_1f62d,R.drawable.emoji_1f600,R.drawable.emoji_1f601,R.drawable.emoji_1f602,R.drawable.emoji_1f604,R.drawable.emoji_1f614,R.drawable.emoji_1f618,R.drawable.emoji_1f621,
    	R.drawable.emoji_1f613,R.drawable.emoji_1f625,R.drawable.emoji_1f631,R.drawable.emoji_1f633,R.drawable.emoji_1f634,R.drawable.emoji_1f637,R.drawable.emoji_1f913,R.drawable.emoji_263a,
    	
    	//人物系列
    	R.drawable.emoji_1f468,R.drawable.emoji_1f469,R.drawable.emoji_1f474,R.drawable.emoji_1f475,R.drawable.emoji_1f476,R.drawable.emoji_1f385,R.drawable.emoji_1f47c,R.drawable.emoji_1f47b,
    	
    	//手脚系列
    	R.drawable.emoji_1f4a9,R.drawable.emoji_1f4aa,R.drawable.emoji_1f44a,R.drawable.emoji_1f44c,R.drawable.emoji_1f44d,R.drawable.emoji_1f44e,
		R.drawable.emoji_1f44f,R.drawable.emoji_1f64f,R.drawable.emoji_1f446,R.drawable.emoji_1f447,R.drawable.emoji_1f448,R.drawable.emoji_1f449,R.drawable.emoji_261d,R.drawable.emoji_270c,
    	
    	//五官系列
    	R.drawable.emoji_1f440,R.drawable.emoji_1f442,R.drawable.emoji_1f443,R.drawable.emoji_1f444,
    	
    	//食物系列
    	R.drawable.emoji_1f35a,R.drawable.emoji_1f35e,R.drawable.emoji_1f35f,R.drawable.emoji_1f37a,R.drawable.emoji_1f37b,R.drawable.emoji_1f354,R.drawable.emoji_1f373,R.drawable.emoji_2615,R.drawable.emoji_1f378,
    	
    	//常用表情系列
    	R.drawable.emoji_1f382,R.drawable.emoji_1f389,R.drawable.emoji_1f380,R.drawable.emoji_1f48b,R.drawable.emoji_1f4af,R.drawable.emoji_1f4a2,R.drawable.emoji_1f4a4,
    	
    	//水果系列
    	R.drawable.emoji_1f349,R.drawable.emoji_1f353,R.drawable.emoji_1f34a,R.drawable.emoji_1f34e,
    	
    	//植物系列
    	R.drawable.emoji_1f338,R.drawable.emoji_1f339,R.drawable.emoji_1f340,R.drawable.emoji_1f384,
    	
    	//动物系列
    	R.drawable.emoji_1f40e,R.drawable.emoji_1f41b,R.drawable.emoji_1f42d,R.drawable.emoji_1f42e,R.drawable.emoji_1f42f,R.drawable.emoji_1f409,R.drawable.emoji_1f414,R.drawable.emoji_1f419,R.drawable.emoji_1f420,R.drawable.emoji_1f424,R.drawable.emoji_1f427,
    	R.drawable.emoji_1f428,R.drawable.emoji_1f433,R.drawable.emoji_1f435,R.drawable.emoji_1f436,R.drawable.emoji_1f437,R.drawable.emoji_1f54a,
    	
    	//常用表情系列
    	R.drawable.emoji_1f3a8,R.drawable.emoji_1f3b2,R.drawable.emoji_1f3c6,R.drawable.emoji_1f3f3,
    	
    	R.drawable.emoji_1f004,R.drawable.emoji_1f4a6,R.drawable.emoji_1f4a8,R.drawable.emoji_1f4b0,R.drawable.emoji_1f4de,R.drawable.emoji_1f4e0,R.drawable.emoji_1f4eb,R.drawable.emoji_1f4f1,
    	
    	//电子设备系列
    	R.drawable.emoji_1f4f7,R.drawable.emoji_1f5a5,
    	
    	//常用表情系列
    	R.drawable.emoji_1f6ac,
    	
    	//医药系列
    	R.drawable.emoji_1f48a,
    	
    	//常用表情系列
    	R.drawable.emoji_1f48d,
    	
    	//情人节系列
    	R.drawable.emoji_1f49d,
    	
    	//天气系列
    	R.drawable.emoji_1f302,
    	
    	//奖章系列
    	R.drawable.emoji_1f396,
    	
    	//常用表情系列
    	R.drawable.emoji_1f463,
    	
    	//时尚用品系列
    	R.drawable.emoji_1f484,
    	
    	//常用表情系列
    	R.drawable.emoji_1f488,
    	
    	//医药系列
    	R.drawable.emoji_1f489,
    	
    	//情人节系列
    	R.drawable.emoji_1f493,R.drawable.emoji_1f511,R.drawable.emoji_1f512,
    	
    	R.drawable.emoji_1f525,
    	
    	//家居系列
    	R.drawable.emoji_260e,
    	
    	R.drawable.emoji_2b55,
    	
    	//天气系列
    	R.drawable.emoji_274c,R.drawable.emoji_2754,R.drawable.emoji_2755,R.drawable.emoji_2b50,R.drawable.emoji_26a1,R.drawable.emoji_26c4,R.drawable.emoji_2600,R.drawable.emoji_2601,R.drawable.emoji_2614,R.drawable.emoji_2728,R.drawable.emoji_2744,
    	
    	R.drawable.emoji_1f45c,R.drawable.emoji_1f452,R.drawable.emoji_1f455,R.drawable.emoji_1f457,R.drawable.emoji_1f459,R.drawable.emoji_1f460,R.drawable.emoji_1f45f,R.drawable.emoji_1f462,
    	
    	//常用表情系列
    	R.drawable.emoji_1f3a4,R.drawable.emoji_1f3a5,R.drawable.emoji_1f3b0,R.drawable.emoji_1f6a4,R.drawable.emoji_1f6a5,R.drawable.emoji_1f6a7,R.drawable.emoji_1f6b2,
    	
    	//交通工具系列
    	R.drawable.emoji_1f680,R.drawable.emoji_1f683,R.drawable.emoji_1f684,R.drawable.emoji_1f697,R.drawable.emoji_26f5,R.drawable.emoji_2708,
    	
    	//常用表情系列 建筑系列
    	R.drawable.emoji_1f3e0,R.drawable.emoji_1f3e5,R.drawable.emoji_1f3e6,R.drawable.emoji_1f3e8,R.drawable.emoji_1f6b9,R.drawable.emoji_1f6ba,
		
	};

}
