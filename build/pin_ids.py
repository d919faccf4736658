#!/usr/bin/env python3
"""Copies res/ to the build folder and pins every resource it defines to the id that the
committed R.java gives it (values/public.xml), so that the packed table matches the R compiled."""
import os, re, shutil, sys

src, out = sys.argv[1], sys.argv[2]
r_java = "src/main/java/com/evnolia/android/ActiveMeeting7/R.java"
ids, kind = {}, None
for line in open(r_java, encoding="utf-8"):
	m = re.search(r"static final class (\w+)", line)
	if m:
		kind = m.group(1)
	m = re.search(r"int (\w+)=(0x[0-9a-f]+);", line)
	if m:
		ids[(kind, m.group(1))] = m.group(2)

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(src, out)
defined = set((k, n) for k, n in ids if k == "id")
for folder in os.listdir(out):
	kind = folder.split("-")[0]
	for name in os.listdir(os.path.join(out, folder)):
		path = os.path.join(out, folder, name)
		if kind != "values":
			defined.add((kind, name.split(".")[0]))
			continue
		text = open(path, encoding="utf-8").read()
		for tag, typ, res in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|bool|integer|plurals|item)\b([^>]*?)name="([^"]+)"', text):
			t = re.search(r'type="(\w+)"', typ)
			kind_of = t.group(1) if tag == "item" and t else tag.replace("string-array", "array").replace("integer-array", "array")
			defined.add((kind_of, res))
os.makedirs(os.path.join(out, "values"), exist_ok=True)
with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
	f.write("<resources>\n")
	for kind, name in sorted(defined):
		if kind == "id":
			f.write('\t<item type="id" name="%s"/>\n' % name)
		if (kind, name) in ids:
			f.write('\t<public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[(kind, name)]))
	f.write("</resources>\n")
