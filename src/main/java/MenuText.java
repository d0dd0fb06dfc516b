/**
 * Holds the game's fixed Chinese interface text: main menu and submenu labels, gameplay tips,
 * level names, and a two-part purchase message that goes around a price amount.
 */
public final class MenuText {
    public static String[] mainMenu = new String[]{"新游戏", "继续游戏", "更多游戏", "声音 开", "帮助", "关于", "退出"};
    public static String[] subMenu = new String[]{"继续游戏", "声音 开", "帮助", "返回主菜单"};

    public static final String tips[] = {
            "游戏中掌握合适的时机可实现一键连击",
            "0键释放必杀技",
            "按两次方向键跑动，跑动中按攻击键发动跑动攻击",
            "游戏中多利用跑动攻击可对敌人造成巨大伤害",
            "必杀技会消耗一定的生命值",
            "合理利用补血道具有利于战斗",
    };

    public static String[] levelNames = new String[]{"敦煌戈壁", "敦煌戈壁1", "空城楼道", "空城", "直升机关", "最后两关", "begin"};

    public static String[] priceText = new String[]{
            "仅需",
            "元，就可一次性购买此游戏。"
    };

}
