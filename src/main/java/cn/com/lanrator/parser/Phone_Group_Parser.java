package cn.com.lanrator.parser;

/**
 * 会议中邀请用的联系人分组，回复与 PhoneGroupParser 相同
 */
public class Phone_Group_Parser extends PhoneGroupParser {
}
