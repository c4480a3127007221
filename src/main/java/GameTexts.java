/**
 * Interface fields are implicitly public static final. Implementing classes such as UiRenderer
 * reach them unqualified.
 */
public interface GameTexts {
    String[] helpTexts = createHelpTexts();

    /**
     * A static interface method needs Java 8 or later. Entries are pre-broken into short lines for
     * the narrow screen. Index 0 is the page title.
     */
    static String[] createHelpTexts() {
        return new String[]{
            "帮助", 
            "移动方式：2、4、6、", 
            "8键和方向键控制人物", 
            "移动。", 
            "御剑飞行：9键御剑飞行。", 
            "快速存档：0键快速存档。", 
            "状态“裂”：受到的", 
            "物理伤害增加25%，", 
            "叠加效果加倍。", 
            "状态“乱”：受到的", 
            "法术伤害增加25%，", 
            "叠加效果加倍。", 
            "状态“棘”：普通攻", 
            "击时会受到对敌伤害", 
            "12%的反噬，叠加效果", 
            "加倍。", 
            "状态“失”：法术攻", 
            "击时会受到对敌伤害", 
            "12%的反噬，叠加效果", 
            "加倍。", 
            "状态“冻”：降低5%命", 
            "中率，叠加效果加倍。", 
            "状态“灼”：每回合结", 
            "束时受到之前火伤", 
            "害10%的灼伤，叠加效", 
            "果加倍。", 
            "状态“泥”：降低5%行", 
            "动速度，叠加效果加倍。", 
            "状态“睡”：无法行动，", 
            "受到伤害后会立刻解除。", 
            "状态“定”：无法使用", 
            "普通攻击。", 
            "状态“封”：无法使用", 
            "法术。", 
            "状态“禁”：无法使用", 
            "丹药。", 
            "状态“遮”：失去装备", 
            "星宿所有技能。"
        };
    }
    
    // Static arrays for game text content
    String[] aboutTexts = new String[]{
        "关于", 
        ">- 游戏名称 -<", 
        "星辰劫", 
        ">-开发商-<", 
        "示例游戏工作室", 
        ">-客服电话-<", 
        "000-00000000", 
        ">-客服Email-<", 
        "support@studio.example"
    };
    
    /**
     * Unlike the other arrays, this one has no title entry. Every element is body text.
     */
    String[] storyTexts = new String[]{
        "传说住在仙界星辰宫的", 
        "星君掌管着天上二十八", 
        "星宿。他们是：", 
        "镇守东方的角、亢、氐、", 
        "房、心、尾、箕七宿；", 
        "镇守南方的井、鬼、柳、", 
        "星、张、翼、轸七宿；", 
        "镇守西方的奎、娄、胃、", 
        "昴、毕、觜、参七宿；", 
        "镇守北方的斗、牛、女、", 
        "虚、危、室、壁七宿。", 
        "每隔不久便会有星宿遵", 
        "照星君的指引，下凡人", 
        "间斩妖伏魔、守护一方", 
        "平安。", 
        "然而一日，", 
        "二十八星宿突然脱离了", 
        "星君的掌控，纷纷坠落", 
        "人间……"
    };
}
